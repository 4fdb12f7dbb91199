/*
 * First step of password recovery. The user enters an email address, UserApi is asked to send a
 * reset code to it, and on success that address goes to the host through onFindPasswordContinue.
 * The other link only calls onFindPasswordGotoLogin. Server replies are moved to the UI thread
 * before the loading indicator is hidden and a tip or toast is shown.
 */
package com.ga.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.base.BaseFragment;
import com.ga.sdk.ui.utils.GAActivityHelper;

public class EmailFindPasswordFragment extends BaseFragment {
    private EditText txtEmail;

    public interface IFindPasswordFlowCallback {
        void onFindPasswordContinue(String email);
        void onFindPasswordGotoLogin();
    }

    /**
     * Null until the host sets it; each use is guarded, so without it the screen sends the code
     * but never moves on.
     */
    private IFindPasswordFlowCallback flowCallback;

    public void setFlowCallback(IFindPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.playfun_layout_find_password"), container, false);

        this.txtEmail = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_find_email");

        // Despite its name, this link calls onFindPasswordGotoLogin.
        final TextView btnToRegister = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_find_goto_register");
        btnToRegister.setClickable(true);
        Button btnOk = (Button) ResourceUtils.getViewByParent(layout, "R.id.playfun_find_btn_ok");
        btnToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordGotoLogin();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the address format is left to the server, whose
                // failure message then appears in a toast.
                if (GAActivityHelper.checkEmpty(activity, txtEmail, "R.string.playfun_email_not_empty")) {
                    return;
                }

                doSendEmailCode();
            }
        });
        return layout;
    }

    private void doSendEmailCode() {
        // Both listener branches hide it again.
        showLoading();

        // The address is read from the field at tap time for the request.
        UserApi.sendEmailCodeForReset(txtEmail.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("PLAYFUNSDK", "EmailFindPasswordFragment", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.playfun_email_sent");

                        if (flowCallback != null) {
                            // The address is read again when the reply arrives, so an edit made
                            // while the request was in flight is what the host receives.
                            flowCallback.onFindPasswordContinue(txtEmail.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                // Failures are logged with their code and then shown to the user.
                Log.d("PLAYFUNSDK", "EmailFindPasswordFragment", "email code send failed. code:" + code + "\nmsg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The message is shown exactly as the server sent it.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
