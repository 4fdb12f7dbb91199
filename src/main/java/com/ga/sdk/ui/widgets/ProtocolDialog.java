/*
 * Presents the user agreement and privacy policy for acceptance. showDialog() checks that the
 * activity is usable, inflates the layout and wires four buttons. Two of them log an analytics
 * event and open CustomWebActivity with the configured URL and title, one records acceptance and
 * one declines. Accepting stores the agreement flag, default push flags and the current protocol
 * versions through StoreUtils, reports the result to GASDKManager, notifies the optional listener
 * and requests the FCM token. Declining logs out and opens the social login activity.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.constants.Constants;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.ui.activities.CustomWebActivity;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;

public class ProtocolDialog {
    private final Activity mActivity;
    private Dialog protocolDialog;
    /**
     * Optional. The single-argument constructor leaves it null, and then acceptance notifies no
     * listener.
     */
    private IApiListener<Constants.StateCode> listener;

    public ProtocolDialog(Activity activity, IApiListener<Constants.StateCode> l) {
        this.mActivity = activity;
        this.listener = l;
    }

    public ProtocolDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void showDialog() {
        // Adding a dialog window to a finishing or destroyed activity fails, so the call is logged
        // and skipped.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            Log.e("PLAYFUNSDK", "ProtocolDialog", "Cannot show dialog: Activity is null, finishing or destroyed");
            return;
        }

        Log.d("PLAYFUNSDK", "ProtocolDialog", "ProtocolDialog is showing");

        ScreenAdapterUtil.setCustomDensity(mActivity);

        protocolDialog = new Dialog(mActivity, ResourceUtils.getResourceID(mActivity, "R.style.playfun_dialog_with_mask"));
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View dialogView = inflater.inflate(ResourceUtils.getResourceID(mActivity, "R.layout.playfun_layout_protocol_dialog"), null);

        Button userProtocolBtn = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_user_protocol_btn"));
        Button privacyBtn = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_protocol_privacy_btn"));
        Button confirmButton = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_protocol_confirm"));
        Button exitButton = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_protocol_refuse"));

        // 设置用户协议按钮点击事件
        userProtocolBtn.setOnClickListener(v -> {
            // Viewing a document leaves the dialog open; the web page opens on top, and the user
            // comes back to choose.
            GAAnalytics.getInstance().onAgreementShow();
            Intent intent = new Intent(mActivity, CustomWebActivity.class);
            intent.putExtra("url", GAGlobalConfig.getInstance().getUserProtocolUrl());
            intent.putExtra("title", ResourceUtils.getString(mActivity, "R.string.playfun_user_policy"));
            mActivity.startActivity(intent);
        });

        // 设置隐私政策按钮点击事件
        privacyBtn.setOnClickListener(v -> {
            GAAnalytics.getInstance().onPolicyShow();
            Intent intent = new Intent(mActivity, CustomWebActivity.class);
            intent.putExtra("url", GAGlobalConfig.getInstance().getPrivacyProtocolUrl());
            intent.putExtra("title", ResourceUtils.getString(mActivity, "R.string.playfun_protocol_title"));
            mActivity.startActivity(intent);
        });

        confirmButton.setOnClickListener(v -> {
            // The dialog is closed before any state is written, so it is already gone when the SDK
            // manager and listener are called.
            dismiss();
            //同意隐私政策协议
            StoreUtils.putBoolean(mActivity, "ga.agreement", true);
            GASDKManager.getInstance().onPolicyResult(true);

            //默认打开应用推送，和第三方推送
            StoreUtils.putBoolean(mActivity, "ga.app.push", true);
            // Both push flags are switched on whenever the user accepts.
            StoreUtils.putBoolean(mActivity, "ga.other.push", true);

            //设置版本号
            StoreUtils.putInt(mActivity, "playfun_privacy_protocol_ver", GAGlobalConfig.getInstance().getPrivacyProtocolVersion());
            // Together with the line above, records the protocol versions the user accepted, read
            // from GAGlobalConfig at the moment of the click.
            StoreUtils.putInt(mActivity, "playfun_user_protocol_ver", GAGlobalConfig.getInstance().getUserProtocolVersion());
            if (listener != null) {
                // onSuccess receives null; the listener learns only that acceptance happened.
                listener.onSuccess(null);
            }
            // The FCM token is requested only after acceptance has been stored and reported.
            GASDKManager.getInstance().getFCMToken(mActivity);
        });

        exitButton.setOnClickListener(v -> {
            // Refusing writes nothing to storage, so the agreement flag keeps its old value; the
            // user is logged out and sent to the login activity.
            dismiss();
            GASDKManager.getInstance().logout(mActivity);
            mActivity.startActivity(new Intent(mActivity, SocialDialogLoginActivity.class));
        });

        protocolDialog.setContentView(dialogView);
        protocolDialog.setCanceledOnTouchOutside(false);
        // Neither back nor a touch outside closes the dialog, so the user must accept or refuse.
        protocolDialog.setCancelable(false);

        Window dialogWindow = protocolDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            int width = ResourceUtils.getResourceID(mActivity, "R.dimen.playfun_dialog_width");
            lp.width = (int) mActivity.getResources().getDimension(width);
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);
        }

        protocolDialog.show();
    }

    private void dismiss() {
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.dismiss();
        }

    }
}
