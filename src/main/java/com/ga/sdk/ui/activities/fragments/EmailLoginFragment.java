/*
 * Email and password login screen. A login tap checks both fields and
 * GAGlobalConfig.isEmailLoginOpen, then calls UserApi.login with the device ID. On success the
 * typed credentials go into EmailAccountStore and the returned GAUser goes to the host through
 * onEmailLoginSuccess. onResume reads that store back into the fields, so a saved account is
 * prefilled whenever the screen returns. The social, recovery and registration links only notify
 * the host, and the social link is hidden when social login is switched off.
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

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAEmailAccount;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.store.EmailAccountStore;
import com.ga.sdk.ui.base.BaseFragment;
import com.ga.sdk.ui.utils.GAActivityHelper;

public class EmailLoginFragment extends BaseFragment  {
    /**
     * Read when the request is built and again on success, when the account is saved.
     */
    private EditText txtEmail;
    private EditText txtPassword;

    public interface IEmailLoginFlowCallback {
        void onEmailLoginGotoSocial();
        void onEmailLoginGotoFindPassword();
        void onEmailLoginGotoRegister();
        void onEmailLoginSuccess(GAUser user);
    }

    /**
     * Null until the host sets it; every call site checks it first.
     */
    private IEmailLoginFlowCallback flowCallback;

    public void setFlowCallback(IEmailLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.playfun_layout_email_login"), container, false);

        this.txtEmail = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_login_username");
        this.txtPassword = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_login_password");
        txtPassword.setTypeface(Typeface.DEFAULT);

        final TextView txtToRegister = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_create");
        txtToRegister.setClickable(true);

        final TextView txtForgetPwd = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_forget");
        txtForgetPwd.setClickable(true);

        final TextView txtSocialLogin = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_goto_social");
        txtSocialLogin.setClickable(true);
        // Hidden rather than disabled, so with social login off the link takes no space and cannot
        // be tapped.
        if (!GAGlobalConfig.getInstance().isSocialLoginOpen()) {
            txtSocialLogin.setVisibility(View.GONE);
        }

        Button btnOk = (Button) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_btn_login");

        txtSocialLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoSocial();
                }
            }
        });

        txtToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration is gated by the email-login switch, not a separate one; when that
                // switch is off the user sees the closed tip and the host is not called.
                if (!GAGlobalConfig.getInstance().isEmailLoginOpen()) {
                    ResourceUtils.showTip(activity, "R.string.playfun_email_login_closed");
                    return;
                }
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });

        txtForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field checks run before the global switch, so empty fields are reported even
                // while email login is closed. The first failing check ends the click.
                if (GAActivityHelper.checkEmpty(activity, txtEmail, "R.string.playfun_email_not_empty")) {
                    return;
                }

                if (GAActivityHelper.checkEmpty(activity, txtPassword, "R.string.playfun_password_not_empty")) {
                    return;
                }

                if (!GAGlobalConfig.getInstance().isEmailLoginOpen()) {
                    ResourceUtils.showTip(activity, "R.string.playfun_email_login_closed");
                    return;
                }

                doLogin();
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so the fields exist. When the store holds an account,
        // its values overwrite whatever was typed before the screen paused; when it returns null,
        // the fields are left alone.
        GAEmailAccount emailAccount = EmailAccountStore.getInstance().getEmailAccount();
        if (emailAccount != null) {
            txtEmail.setText(emailAccount.getEmail());
            txtPassword.setText(emailAccount.getPassword());
        }

        super.onResume();
    }

    private void doLogin() {
        showLoading();

        // The device ID from DeviceUtils is sent alongside the credentials, and the listener is
        // typed so onSuccess receives a GAUser.
        UserApi.login(txtEmail.getText().toString(), txtPassword.getText().toString(), DeviceUtils.getDeviceID(activity), new IApiListener<GAUser>() {
            @Override
            public void onSuccess(final GAUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        {
                            // Saved from the current field text, not from the returned user, and
                            // before the host is notified, so the next onResume prefills these
                            // values.
                            EmailAccountStore.getInstance().saveEmailAccount(new GAEmailAccount(txtEmail.getText().toString(), txtPassword.getText().toString()));
                        }

                        if (flowCallback != null) {
                            flowCallback.onEmailLoginSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("PLAYFUNSDK", "EmailLoginFragment", "doLogin failed. code:" + code + "\nmsg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The code chooses the text: with code 1 the server's msg itself is shown
                        // as the tip, and with any other code, for example 2, the generic
                        // login-failed string is shown instead.
                        if (code == 1) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.playfun_login_failed");
                        }
                    }
                });
            }
        });
    }
}
