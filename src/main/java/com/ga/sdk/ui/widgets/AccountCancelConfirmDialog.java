/*
 * Asks the user to confirm permanent account removal. The layout's text gets a buffer-day count
 * filled in before the dialog is shown. The OK button sends removeMyAccount for the logged-in
 * user. On success it closes the dialog, logs out locally, informs GASDKManager and calls the
 * optional listener. On failure the dialog stays open, the listener gets the error code and
 * message, and a tip is shown. The dialog cannot be dismissed by the back key or outside taps.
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

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserCenterApi;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;

public class AccountCancelConfirmDialog {
    private Dialog accountCancelConfirmDialog;
    private final Activity mActivity;
    /**
     * Optional; it stays null with the one-argument constructor, and then results appear only as
     * tips.
     */
    private IApiListener listener;

    public AccountCancelConfirmDialog(Activity context) {
        this.mActivity = context;
    }

    public AccountCancelConfirmDialog(Activity context, IApiListener listener) {
        this.mActivity = context;
        this.listener = listener;
    }

    public void showDialog() {
        Log.d("PLAYFUNSDK", AccountCancelConfirmDialog.class.getSimpleName(), "showing");
        ScreenAdapterUtil.setCustomDensity(mActivity); //自定义density生效
        accountCancelConfirmDialog = new Dialog(mActivity, ResourceUtils.getResourceID(mActivity, "R.style.playfun_dialog_with_mask"));
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getResourceID(mActivity, "R.layout.playfun_layout_account_cancel_confirm_dialog"), null);
        TextView text = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_confirm_content"));
        Button ok = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_confirm_ok"));
        Button cancel = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_confirm_cancel"));

        // 设置对话框协议内容
        String content = text.getText().toString();
        // Every '@' in the layout text becomes the removal buffer day count. For example, a config
        // value of 7 turns "within @ days" into "within 7 days". Text without '@' is left
        // unchanged.
        if (content.contains("@")) {
            Integer days = GAGlobalConfig.getInstance().getAccountRemoveBufferDays();
            // A null config value falls back to 15.
            content = content.replace("@", String.valueOf((days != null) ? days.intValue() : 15));
            text.setText(content);
        }

        // 设置对话框按钮
        ok.setOnClickListener(v -> {
            GAUser user = GALoginManager.getInstance().getCurrLoginUser();
            // With no logged-in user there is no uid or token to send, so only a tip is shown and
            // the dialog stays open for another try.
            if (user == null) {
                ResourceUtils.showTip(mActivity, "R.string.playfun_user_not_login");
                return;
            }
            // Each OK tap starts a new request; nothing here disables the button while one is in
            // flight.
            UserCenterApi.removeMyAccount(user.getUid(), user.getToken(), new IApiListener() {
                @Override
                public void onSuccess(Object data) {
                    // Dismissing and showing tips touch views, so the work is posted with
                    // runOnUiThread, which runs it at once if already on the main thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            ResourceUtils.showTip(mActivity, "R.string.playfun_account_remove_success");

                            // 退出登录并回调通知应用层
                            GALoginManager.getInstance().logout(mActivity);
                            // Order matters: the local logout comes first, then GASDKManager is
                            // told, and only then does the caller's listener get onSuccess with
                            // null data.
                            GASDKManager.getInstance().onLogout();
                            if (listener != null) {
                                listener.onSuccess(null);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("PLAYFUNSDK", AccountCancelConfirmDialog.class.getSimpleName(), "remove user account failed. code:" + code + "\nmsg:" + msg);
                    // The dialog is not dismissed on failure, so the user can press OK again or
                    // cancel.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(code, msg);
                            }
                            ResourceUtils.showTip(mActivity, "R.string.playfun_account_remove_failed");
                        }
                    });
                }
            });
        });
        cancel.setOnClickListener(v -> {
            dismiss();
        });

        // 设置对话框样式
        accountCancelConfirmDialog.setContentView(view);
        accountCancelConfirmDialog.setCanceledOnTouchOutside(false);
        // Both flags off means only the OK result or the cancel button can close this dialog.
        accountCancelConfirmDialog.setCancelable(false);
        Window window = accountCancelConfirmDialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent); //去掉window的默认背景
            WindowManager.LayoutParams params = window.getAttributes();
            int width = ResourceUtils.getResourceID(mActivity, "R.dimen.playfun_dialog_width");
            // Converts the looked-up dimen id into pixels; the height still wraps the content.
            params.width = (int)mActivity.getResources().getDimension(width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER; //位置相对于这个View居中
            window.setAttributes(params);
        }
        accountCancelConfirmDialog.show();
    }

    /**
     * No-op when the dialog was never shown or is already closed.
     */
    private void dismiss() {
        if(accountCancelConfirmDialog != null && accountCancelConfirmDialog.isShowing()) {
            accountCancelConfirmDialog.dismiss();
        }
    }
}
