/*
 * Shows a modal update prompt for a version record and sends the confirm button to a store page or
 * a download link. showDialog must run first, since it builds the dialog and stores it in the
 * field that dismiss later reads. For a forced update the cancel button is hidden and the dialog
 * cannot be cancelled, so confirm is the only exit. gotoUrl tries the store when the version URL
 * is blank, otherwise that URL, and ends the process if a forced update cannot be opened.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.config.GAConfig;

public class UpdateDialog {

    private final GAConfig.Version version;

    private final Activity mActivity;
    private Dialog updateDialog;

    public UpdateDialog(Activity activity, GAConfig.Version version) {
        this.mActivity = activity;
        this.version = version;
    }

    public void showDialog() {

        ScreenAdapterUtil.setCustomDensity(this.mActivity);
        // All resources are looked up by their string names through ResourceUtils, so a misspelled
        // name only fails when this line runs.
        updateDialog = new Dialog(this.mActivity, ResourceUtils.getResourceID(this.mActivity,"R.style.playfun_dialog_with_mask"));
        //获取布局后设置到Dialog中
        View view = LayoutInflater.from(this.mActivity).inflate(ResourceUtils.getResourceID(this.mActivity,"R.layout.playfun_layout_update_dialog"), null);
        TextView updateContext = view.findViewById(ResourceUtils.getResourceID(this.mActivity,"R.id.playfun_upload_tv"));
        Button btCan = view.findViewById(ResourceUtils.getResourceID(this.mActivity,"R.id.playfun_upload_cancel_bt"));
        Button btconf = view.findViewById(ResourceUtils.getResourceID(this.mActivity,"R.id.playfun_upload_confirm_bt"));
        String result;
        if (version.isForceUpdate()) {
            // String.format with no arguments only processes format syntax in the text, such as
            // turning %% into %.
            result = String.format(ResourceUtils.getString(this.mActivity,"R.string.playfun_update_content_force"));
        } else {
            result = String.format(ResourceUtils.getString(this.mActivity,"R.string.playfun_update_content"));
        }

        updateContext.setText(result);
        if (!version.isForceUpdate()) {
            btCan.setVisibility(View.VISIBLE);
        } else {
            btCan.setVisibility(View.GONE);
        }
        //设置点击事件
        btCan.setOnClickListener(v -> dismiss());
        btconf.setOnClickListener(v -> gotoUrl());
        //点击外部和返回键都不关闭dialog
        updateDialog.setContentView(view);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        //设置dialog大小
        Window window = updateDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // This yields a dimension resource ID; getDimension then turns it into pixels, and the
            // int cast drops any fraction.
            int width = ResourceUtils.getResourceID(mActivity,"R.dimen.playfun_dialog_width");
            params.width = (int) this.mActivity.getResources().getDimension(width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        updateDialog.show();


    }

    private void gotoUrl() {

        // An all-whitespace URL counts as empty, so this branch opens the app's own store listing
        // instead.
        if (TextUtils.isEmpty(version.getUrl().trim())){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String query;
                // Packages ending in .huawei or .HUAWEI use the appmarket scheme; any other
                // package uses market with the Play Store package set on the intent.
                if (mActivity.getPackageName().endsWith(".huawei") || mActivity.getPackageName().endsWith(".HUAWEI")) {
                    query = "appmarket://details?id="+mActivity.getPackageName();
                } else {
                    query = "market://details?id="+mActivity.getPackageName();
                    intent.setPackage("com.android.vending");
                }
                Uri uri = Uri.parse(query);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                // Returning skips the direct-URL attempt below; after an exception the code falls
                // through to it with the blank URL.
                return;
            }catch (Exception e){
                ResourceUtils.showTip(mActivity,"R.string.playfun_update_url_error");
                Log.e("PLAYFUNSDK","UpdateDialog","gotoUrl exception.",e);
            }
        }

        try {
            Uri uri = Uri.parse(version.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // On success the dialog stays open, so a forced prompt is still shown when the user
            // comes back.
            mActivity.startActivity(intent);
        }catch (Exception e){
            dismiss();
            // Only a forced update ends the process; an optional one just closes the dialog.
            if (version.isForceUpdate()){
                System.exit(0);
            }
        }
    }

    private void dismiss() {
        try {
            // The null check covers calls made before showDialog has built the dialog.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        }catch (Exception e){
            Log.e("PLAYFUNSDK","UpdateDialog","dismiss exception.",e);
        }

    }
}
