/*
 * Builds and shows a modal prompt each time showDialog is called. The message is chosen by the
 * type given at construction. The bind button closes the prompt and hands the same Activity to
 * GASDKManager.showPassport. The cancel button only closes it. Back presses and outside touches
 * are disabled, so the two buttons are the only way out.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.service.GASDKManager;

public class AccountBindingPromptDialog {
    private Dialog accountBindingPromptDialog;
    private final Activity mActivity;
    /**
     * Only 0 and 1 map to a string; any other value keeps the text the layout inflates with.
     */
    private final int type;

    public AccountBindingPromptDialog(Activity context, int type) {
        this.mActivity = context;
        this.type = type;
    }

    public void showDialog() {
        Log.d("PLAYFUNSDK", AccountBindingPromptDialog.class.getSimpleName(), "showing");
        ScreenAdapterUtil.setCustomDensity(mActivity); //自定义density生效
        accountBindingPromptDialog = new Dialog(mActivity, ResourceUtils.getResourceID(mActivity, "R.style.playfun_dialog_with_mask"));
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getResourceID(mActivity, "R.layout.playfun_layout_account_binding_prompt_dialog"), null);
        TextView text = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_visitor_content"));
        Button bind = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_bind"));
        Button cancel = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_confirm_cancel"));

        // 设置对话框显示内容
        if (type == 0) {
            // Type 0 uses the guest tip, and type 1 uses the recharge tip.
            text.setText(ResourceUtils.getString(mActivity, "R.string.playfun_guest_tips"));
        } else if (type == 1) {
            text.setText(ResourceUtils.getString(mActivity, "R.string.playfun_visitor_recharge_tips"));
        }

        // 设置对话框按钮
        bind.setOnClickListener(v -> {
            // Dismissed before showPassport runs, so this prompt is gone before the next screen
            // opens.
            dismiss();
            GASDKManager.getInstance().showPassport(mActivity);
        });
        cancel.setOnClickListener(v -> {
            dismiss();
        });

        // 设置对话框样式
        accountBindingPromptDialog.setContentView(view);
        accountBindingPromptDialog.setCanceledOnTouchOutside(false);
        // With both cancel flags off, the back key and outside taps cannot close the dialog.
        accountBindingPromptDialog.setCancelable(false);
        Window window = accountBindingPromptDialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent); //去掉window的默认背景
            WindowManager.LayoutParams params = window.getAttributes();
            // getResourceID returns the dimen's resource id, not a size; getDimension turns it
            // into pixels for the current density.
            int width = ResourceUtils.getResourceID(mActivity, "R.dimen.playfun_dialog_width");
            params.width = (int)mActivity.getResources().getDimension(width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER; //位置相对于这个View居中
            window.setAttributes(params);
        }
        accountBindingPromptDialog.show();
    }

    /**
     * Guarded so a tap after the dialog is already gone does nothing.
     */
    private void dismiss() {
        if(accountBindingPromptDialog != null && accountBindingPromptDialog.isShowing()) {
            accountBindingPromptDialog.dismiss();
        }
    }
}
