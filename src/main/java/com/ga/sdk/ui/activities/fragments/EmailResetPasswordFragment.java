/*
 * Shows a two-field password form and passes the result to the host flow through the callback set
 * by setFlowCallback. On OK, the first failing check ends the click: empty first field, empty
 * second field, then mismatch. Only when all three pass is the first field's text handed to
 * onResetPassword. The login link calls onResetPasswordGotoLogin, and a null callback makes both
 * clicks do nothing.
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

import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.base.BaseFragment;
import com.ga.sdk.ui.utils.GAActivityHelper;

/**
 * 重置密码界面
 */
public class EmailResetPasswordFragment extends BaseFragment {
    /**
     * Both listeners read this field at click time, so the callback can be set or replaced after
     * onCreateView has run.
     */
    private IResetPasswordFlowCallback flowCallback;

    /**
     * 设置流程回调
     *
     * @param flowCallback 回调
     */
    public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_reset_password"), container, false);

        EditText txtPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.playfun_reset_password");
        EditText txtPassword2 = (EditText) ResourceUtils.getViewByParent(view, "R.id.playfun_reset_password2");
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);
        Button okButton = (Button) ResourceUtils.getViewByParent(view, "R.id.playfun_reset_btn_ok");
        TextView gotoLoginView = (TextView) ResourceUtils.getViewByParent(view, "R.id.playfun_reset_goto_login");
        gotoLoginView.setClickable(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from checkEmpty returns early, so the second field and the match
                // are checked only after the first field passes.
                if (GAActivityHelper.checkEmpty(activity, txtPassword, "R.string.playfun_password_not_empty")) {
                    return;
                }
                if (GAActivityHelper.checkEmpty(activity, txtPassword2, "R.string.playfun_password_not_empty")) {
                    return;
                }
                // Exact, case-sensitive comparison: "abc" and "abc " differ and show the mismatch
                // toast.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.playfun_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flowCallback != null) {
                    flowCallback.onResetPassword(txtPassword.getText().toString());
                }
            }
        });

        // 返回登录
        gotoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordGotoLogin();
                }
            }
        });

        return view;
    }

    /**
     * Implemented by the host flow; onResetPassword receives the already validated new password as
     * plain text.
     */
    public interface IResetPasswordFlowCallback {
        /**
         * 重置密码
         *
         * @param newPassword 新密码
         */
        void onResetPassword(String newPassword);

        /**
         * 返回登录界面
         */
        void onResetPasswordGotoLogin();
    }

}
