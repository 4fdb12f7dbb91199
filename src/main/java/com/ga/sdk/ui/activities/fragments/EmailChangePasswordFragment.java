/*
 * Lets the signed-in user change their password: the old password and the new one, typed twice,
 * are checked locally and then sent through UserCenterApi for the user GALoginManager reports as
 * logged in. The host learns of a back press or a confirmed change through
 * IChangePasswordFlowCallback. Each server reply hops to the UI thread with runOnUiThread before
 * touching views, so the loading indicator shown by doChangePwd is hidden on both success and
 * failure.
 */
package com.ga.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserCenterApi;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.base.BaseFragment;
import com.ga.sdk.ui.utils.GAActivityHelper;

public class EmailChangePasswordFragment  extends BaseFragment {
    private EditText txtPassword;
    /**
     * New password; it is sent only after it matches txtNewPassword2 exactly.
     */
    private EditText txtNewPassword;
    private EditText txtNewPassword2;

    public interface IChangePasswordFlowCallback {
        void onChangePasswordBack();
        void onChangePasswordSuccess();
    }

    /**
     * May stay null. Every call site checks it, so without a callback the buttons do nothing
     * beyond their own local checks.
     */
    private IChangePasswordFlowCallback flowCallback;
    public void setFlowCallback(IChangePasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are looked up by name through ResourceUtils. The view is not attached here
        // because the fragment system adds the returned view to container itself.
        View layout = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.playfun_layout_change_password"), container, false);

        txtPassword = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_old_password");
        txtNewPassword = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_new_password");
        // Only the two new-password fields get the default typeface; the old-password field keeps
        // what the layout gives it.
        txtNewPassword.setTypeface(Typeface.DEFAULT);
        txtNewPassword2 = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_new_password2");
        txtNewPassword2.setTypeface(Typeface.DEFAULT);

        final TextView btnBack = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_back");
        btnBack.setClickable(true);

        Button okBtn = (Button) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_btn_ok");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onChangePasswordBack();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order, each passing its own hint text as the message. The
                // first one checkEmpty flags ends the click, so at most one prompt shows per tap.
                if (GAActivityHelper.checkEmpty(activity, txtPassword, txtPassword.getHint().toString())) {
                    return;
                }

                if (GAActivityHelper.checkEmpty(activity, txtNewPassword, txtNewPassword.getHint().toString())) {
                    return;
                }

                if (GAActivityHelper.checkEmpty(activity, txtNewPassword2, txtNewPassword2.getHint().toString())) {
                    return;
                }

                // This is a plain string comparison, so "abc" and "abc " count as a mismatch and
                // no request is sent.
                if (!txtNewPassword.getText().toString().equals(txtNewPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.playfun_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }

                doChangePwd();
            }
        });

        return layout;
    }

    private void doChangePwd() {
        // Both listener branches below call hideLoading, which pairs with this call.
        showLoading();

        // Sends the old password and the first new-password field; the confirmation copy was only
        // needed for the match check.
        UserCenterApi.changePassword(GALoginManager.getInstance().getCurrLoginUser(),
                txtPassword.getText().toString(), txtNewPassword.getText().toString(),
                new IApiListener() {
                    @Override
                    public void onSuccess(Object data) {
                        Log.d("PLAYFUNSDK", "EmailChangePasswordFragment", "change password success");
                        // The listener may run off the main thread, so UI work is posted to it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ResourceUtils.showTip(activity, "R.string.playfun_change_password_suc");
                                if (flowCallback != null) {
                                    flowCallback.onChangePasswordSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.d("PLAYFUNSDK", "EmailChangePasswordFragment", "change password failed. code:" + code + "\nmsg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The server's message is shown exactly as received.
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
}
