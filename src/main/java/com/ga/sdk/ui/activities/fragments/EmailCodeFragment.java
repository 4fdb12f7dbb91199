/*
 * Screen where the user types the verification code sent by email. It does no network work itself:
 * it only hands the typed code to the host through onEmailCodeVerify, or reports a back press
 * through onEmailCodeBack.
 */
package com.ga.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.base.BaseFragment;

public class EmailCodeFragment extends BaseFragment {
    public interface IEmailCodeFlowCallback {
        void onEmailCodeBack();
        void onEmailCodeVerify(String code);
    }

    /**
     * Null until setFlowCallback is called; while it is null, both buttons do nothing apart from
     * the empty-code tip.
     */
    private IEmailCodeFlowCallback emailCodeFlowCallback;

    public void setFlowCallback(IEmailCodeFlowCallback emailCodeFlowCallback) {
        this.emailCodeFlowCallback = emailCodeFlowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.playfun_layout_email_code"), container, false);

        final EditText txtCode = (EditText) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_code");

        final TextView btnBack = (TextView) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_code_back");
        btnBack.setClickable(true);

        Button btnVerify = (Button) ResourceUtils.getViewByParent(layout, "R.id.playfun_email_btn_verify");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailCodeFlowCallback != null) {
                    emailCodeFlowCallback.onEmailCodeBack();
                }
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only checks length, so a code of spaces passes and is handed
                // on unchanged; only a truly empty field shows the tip.
                if (TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.playfun_email_code_tip");
                    return;
                }

                if (emailCodeFlowCallback != null) {
                    emailCodeFlowCallback.onEmailCodeVerify(txtCode.getText().toString());
                }
            }
        });

        return layout;
    }
}
