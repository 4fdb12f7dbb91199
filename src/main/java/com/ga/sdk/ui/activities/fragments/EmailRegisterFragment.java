/*
 * Sign-up screen that collects an email and a password typed twice. It asks UserApi to send a
 * registration code to that email, and on success passes both the email and the password to the
 * host through onGotoEmailVerify. The title and button text can be overridden before or after the
 * view exists. setShowBackIcon is read only in onCreateView, so it must be called before the view
 * is created; it picks which of two back controls shows, and both call onRegisterBack.
 */
package com.ga.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.base.BaseFragment;
import com.ga.sdk.ui.utils.GAActivityHelper;

public class EmailRegisterFragment extends BaseFragment {
    private EditText txtName;
    private EditText txtPassword;
    private EditText txtPassword2;
    /**
     * Title override; null or empty keeps the layout's own text when the view is created.
     */
    private String title;
    /**
     * Null until onCreateView runs; setTitle uses this to decide whether to write to the view at
     * once.
     */
    private TextView titleView;
    private Button continueButton;
    /**
     * Button-text override; null or empty keeps the layout's label in onCreateView.
     */
    private String buttonTxt;

    public interface IRegisterFlowCallback {
        void onGotoEmailVerify(String email, String password);
        void onRegisterBack();
    }

    private IRegisterFlowCallback registerFlowCallback;
    public void setFlowCallback(IRegisterFlowCallback registerFlowCallback) {
        this.registerFlowCallback = registerFlowCallback;
    }

    /**
     * Defaults to false, which shows the goto-login link instead of the back layout.
     */
    private boolean showBackIcon = false;
    public void setShowBackIcon(boolean showBackIcon) {
        this.showBackIcon = showBackIcon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.playfun_layout_register"), container, false);

        // This layout and the goto-login link below both call onRegisterBack; only one of them is
        // visible, chosen by showBackIcon.
        LinearLayout btnBack = (LinearLayout) ResourceUtils.getViewByParent(layout, "R.id.playfun_btn_back");
        btnBack.setClickable(false);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (registerFlowCallback != null) {
                    registerFlowCallback.onRegisterBack();
                }
            }
        });

        txtName = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_signup_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_signup_password");
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2 = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_signup_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT);
        titleView = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_reg_title");
        // A title set before the view existed is applied here; later calls to setTitle write to
        // titleView directly.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        final TextView gotoLoginView = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_goto_login");
        gotoLoginView.setClickable(true);

        // When true, the back layout is shown and the login link is hidden; when false, it is the
        // reverse.
        if(showBackIcon){
            btnBack.setVisibility(View.VISIBLE);
            gotoLoginView.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.GONE);
            gotoLoginView.setVisibility(View.VISIBLE);
        }

        continueButton = (Button) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_btn_signup");
        // Applies a label stored by setButtonText before the view existed.
        if(!TextUtils.isEmpty(buttonTxt)){
            continueButton.setText(buttonTxt);
        }
        gotoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (registerFlowCallback != null) {
                    registerFlowCallback.onRegisterBack();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first failing check ends the click. The two passwords are compared only
                // after both fields are known to be non-empty.
                if (GAActivityHelper.checkEmpty(activity, txtName, "R.string.playfun_email_not_empty")) {
                    return;
                }

                if (GAActivityHelper.checkEmpty(activity, txtPassword, "R.string.playfun_password_not_empty")) {
                    return;
                }

                if (GAActivityHelper.checkEmpty(activity, txtPassword2, "R.string.playfun_password_not_empty")) {
                    return;
                }

                // An exact string match is needed, so a trailing space in one field blocks the
                // request.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.playfun_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }

                doSendEmailCode();
            }
        });

        return layout;
    }

    /**
     * Works before or after onCreateView: the value is stored for later and written straight to
     * titleView if it exists. Unlike onCreateView, this writes an empty string to the view instead
     * of keeping the layout text.
     */
    public void setTitle(String title){
        this.title = title;
        if(titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * Same pattern as setTitle: the text is stored for onCreateView and applied at once if the
     * button already exists, even when it is empty.
     */
    public void setButtonText(String buttontxt) {
        this.buttonTxt = buttontxt;
        if(continueButton != null){
            continueButton.setText(buttontxt);
        }
    }

    private void doSendEmailCode() {
        showLoading();

        // Only the email is sent in this request. The password is read from its field on success
        // and handed to the host.
        UserApi.sendEmailCodeForRegister(txtName.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("PLAYFUNSDK", "EmailRegisterFragment", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.playfun_email_sent");

                        if (registerFlowCallback != null) {
                            // Both values are read from the fields when the reply arrives, not
                            // when the button was tapped.
                            registerFlowCallback.onGotoEmailVerify(txtName.getText().toString(), txtPassword.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                // Failures are logged with their code, then the server's message is shown in a
                // toast.
                Log.d("PLAYFUNSDK", "EmailRegisterFragment", "email code send failed. code:" + code + "\nmsg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is hidden on failure too, so the user can correct the input and
                        // try again.
                        hideLoading();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
