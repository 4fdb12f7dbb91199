/*
 * Shows a modal prompt to a user whose account is scheduled for removal, letting them either
 * restore the account and carry on with login or back out to the login screen. The caller builds
 * it with the activity, the login type and the logged-in user, then calls showDialog(), which
 * inflates the layout, fills in the remaining days and wires both buttons. Restoring calls the
 * user-center API and, on success, hands the stored user and login type back to the login manager
 * to finish login. Declining logs out and opens the social login activity. The Dialog reference is
 * kept so either path can close it.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserCenterApi;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;

public class AccountCancelPromptDialog {
    private final Activity mActivity;
    /**
     * Login type handed back unchanged to onLoginSuccess once the removal has been cancelled.
     */
    private final int loginType;
    /**
     * User from the login attempt; its expected removal time fills the prompt text, and it is
     * marked not removed before login resumes.
     */
    private final GAUser loginResult;
    /**
     * Set by showDialog() and null until then, which dismiss() checks for.
     */
    private Dialog accountCancelPromptDialog;

    public AccountCancelPromptDialog(Activity activity, int loginType, GAUser gaLoginResult) {
        this.mActivity = activity;
        this.loginType = loginType;
        this.loginResult = gaLoginResult;
    }


    public void showDialog() {
        Log.d("PLAYFUNSDK", "AccountCancelPromptDialog", "showing");
        ScreenAdapterUtil.setCustomDensity(mActivity);

        accountCancelPromptDialog = new Dialog(mActivity, ResourceUtils.getResourceID(mActivity, "R.style.playfun_dialog_with_mask"));
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View dialogView = inflater.inflate(ResourceUtils.getResourceID(mActivity, "R.layout.playfun_layout_account_remove_prompt_dialog"), null);

        TextView content = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_prompt_content"));
        Button confirmBtn = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_prompt_confirm"));
        Button cancelBtn = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_prompt_cancel"));


        String contentStr = content.getText().toString();

        // The layout text uses @ as a placeholder for the day count; if there is none, the text is
        // shown as inflated.
        if (contentStr.contains("@")) {
            // Seconds become whole days by integer division, which drops any remainder: 172800
            // gives 2, and 200000 also gives 2.
            int days = (int) loginResult.getExpectedRemovedTimeSeconds() / 60 / 60 / 24;
            contentStr = contentStr.replace("@", String.valueOf(days));
            content.setText(contentStr);
        }
        confirmBtn.setOnClickListener(v -> {
            //取消账号删除
            GAUser currLoginUser = GALoginManager.getInstance().getCurrLoginUser();
            // With no logged-in user there is no uid to send, so the dialog closes and a
            // not-logged-in tip is shown instead of calling the API.
            if (currLoginUser == null) {
                dismiss();
                ResourceUtils.showTip(mActivity, "R.string.playfun_user_not_login");
            } else {
                UserCenterApi.cancelRemoveAccount(
                        mActivity,
                        currLoginUser.getUid(),
                        new IApiListener() {
                            @Override
                            public void onSuccess(Object data) {
                                // The callback closes the dialog and changes login state, so that
                                // work is posted to the UI thread.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                        Log.d("PLAYFUNSDK", "AccountCancelPromptDialog", "cancel remove account success.");
                                        // Clears the removed flag on the held user before login
                                        // resumes with it and the original login type.
                                        loginResult.setRemoved(0);
                                        GALoginManager.getInstance().onLoginSuccess(loginType, loginResult,true);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                Log.e("PLAYFUNSDK",
                                        "AccountCancelPromptDialog",
                                        "cancel remove account fail. code:" + code + "\nmsg:" + msg);
                                // On failure the dialog stays open, so the user can retry or
                                // choose to decline.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResourceUtils.showTip(mActivity, msg);
                                    }
                                });
                            }
                        });
            }
        });
        cancelBtn.setOnClickListener(v -> {
            dismiss();
            // Declining logs out first, then sends the user back to the login activity.
            GALoginManager.getInstance().logout(mActivity);
            mActivity.startActivity(new Intent(mActivity, SocialDialogLoginActivity.class));
        });


        accountCancelPromptDialog.setContentView(dialogView);
        // Neither a touch outside nor back closes the prompt, so one of the two buttons must be
        // chosen.
        accountCancelPromptDialog.setCanceledOnTouchOutside(false);
        accountCancelPromptDialog.setCancelable(false);

        Window dialogWindow = accountCancelPromptDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // getResourceID yields a dimen id; getDimension converts it to pixels, and the cast
            // drops the fraction.
            int width = ResourceUtils.getResourceID(mActivity, "R.dimen.playfun_dialog_width");
            lp.width = (int) mActivity.getResources().getDimension(width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            dialogWindow.setAttributes(lp);
        }
        accountCancelPromptDialog.show();
    }

    private void dismiss() {
        if (accountCancelPromptDialog != null && accountCancelPromptDialog.isShowing()) {
            accountCancelPromptDialog.dismiss();
        }

    }
}
