/*
 * Presents the account-removal notice and a link to the removal privacy policy. When shown, it
 * asks UserCenterApi for the policy URL in the background. Tapping the link opens
 * CustomWebActivity with that URL and a title, but only once the URL has arrived. Confirm runs
 * onAgree, which removes the account for the logged-in user. On success it logs out and notifies
 * GASDKManager and the optional listener. On failure it keeps the dialog open.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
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
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.activities.CustomWebActivity;

public class AccountCancelDialog {
    private Dialog accountCencelDialog;
    private final Activity mActivity;
    private IApiListener listener;
    /**
     * Null until getRemoveProtocol succeeds; if the request fails it stays null and the privacy
     * link never opens anything.
     */
    private String privacyUrl;

    public AccountCancelDialog(Activity context) {
        this.mActivity = context;
    }

    public AccountCancelDialog(Activity context, IApiListener listener) {
        this.mActivity = context;
        this.listener = listener;
    }

    public void showDialog() {
        Log.d("PLAYFUNSDK", AccountCancelDialog.class.getSimpleName(), "showing");
        ScreenAdapterUtil.setCustomDensity(mActivity); //自定义density生效
        accountCencelDialog = new Dialog(mActivity, ResourceUtils.getResourceID(mActivity, "R.style.playfun_dialog_with_mask"));
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getResourceID(mActivity, "R.layout.playfun_layout_account_cancel_dialog"), null);
        TextView privacy = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_privacy"));
        Button confirm = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_confirm"));
        Button cancel = view.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_account_cancel_cancel"));

        // 设置注销隐私政策
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the URL has arrived, or after the fetch failed, are ignored rather
                // than opening an empty page.
                if (!TextUtils.isEmpty(privacyUrl)) {
                    Intent intent = new Intent(mActivity, CustomWebActivity.class);
                    intent.putExtra("url", privacyUrl);
                    intent.putExtra("title", ResourceUtils.getString(mActivity, "R.string.playfun_privacy_policy"));
                    mActivity.startActivity(intent);
                }
            }
        });
        // The dialog is shown without waiting for this result; the response only fills privacyUrl
        // for later link taps.
        UserCenterApi.getRemoveProtocol(new IApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                privacyUrl = data;
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure is only logged; no tip is shown and the user can still confirm or
                // cancel.
                Log.e("PLAYFUNSDK", AccountCancelDialog.class.getSimpleName(), "get account remove protocol failed. msg:" + msg);
            }
        });

        // 设置对话框按钮
        confirm.setOnClickListener(v -> onAgree());
        // Cancel just closes the dialog, and no listener callback is made.
        cancel.setOnClickListener(v -> {
            dismiss();
        });

        // 设置对话框样式
        accountCencelDialog.setContentView(view);
        // With both flags off, the back key and outside taps cannot close the dialog, leaving
        // confirm and cancel as the only exits.
        accountCencelDialog.setCanceledOnTouchOutside(false);
        accountCencelDialog.setCancelable(false);
        Window window = accountCencelDialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent); //去掉window的默认背景
            WindowManager.LayoutParams params = window.getAttributes();
            int width = ResourceUtils.getResourceID(mActivity, "R.dimen.playfun_dialog_width");
            params.width = (int)mActivity.getResources().getDimension(width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER; //位置相对于这个View居中
            window.setAttributes(params);
        }
        accountCencelDialog.show();
    }

    /**
     * Sends the removal request for the current user's uid and token. A null user produces only a
     * not-logged-in tip and no request. The result is handled on the UI thread through the
     * anonymous listener.
     */
    private void onAgree() {
        GAUser user = GALoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            ResourceUtils.showTip(mActivity, "R.string.playfun_user_not_login");
            return;
        }
        // Nothing stops repeated confirm taps from sending more than one request.
        UserCenterApi.removeMyAccount(user.getUid(), user.getToken(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                // The callback's work touches views, so it is posted to the UI thread;
                // runOnUiThread runs it immediately if already there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ResourceUtils.showTip(mActivity, "R.string.playfun_account_remove_success");

                        // 退出登录并回调通知应用层
                        GALoginManager.getInstance().logout(mActivity);
                        // Runs after the local logout; the caller's listener is called last, with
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
                Log.e("PLAYFUNSDK", AccountCancelDialog.class.getSimpleName(), "remove user account failed. code:" + code + "\nmsg:" + msg);
                // The dialog remains open after a failure; the listener hears about the error
                // before the failure tip is shown.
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
    }

    /**
     * Guarded so it can be called from any button or callback without checking the dialog's state
     * first.
     */
    private void dismiss() {
        if(accountCencelDialog != null && accountCencelDialog.isShowing()) {
            accountCencelDialog.dismiss();
        }
    }
}
