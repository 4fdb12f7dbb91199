/*
 * Guest login component: login asks the user to confirm through a GuestTipDialog and, on
 * confirmation, reports a successful social login carrying a temporary UID. The outcome reaches
 * the caller only through the listener callbacks, and each callback is skipped when the listener
 * is null; init does nothing and logout only logs.
 */
package com.ga.sdk.service.login.visitor;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.GAGuestUtils;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.service.login.ILoginComponent;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.ui.base.BaseFragmentActivity;
import com.ga.sdk.ui.widgets.GuestTipDialog;

/**
 * description GUEST 访客模式登陆功能组件
 */
public class VisitorLogin implements ILoginComponent {

    /**
     * 初始化方法，默认什么都不做
     *
     * @param context
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void login(final BaseFragmentActivity activity, final ISocialLoginResultListener listener) {
        try {
            GuestTipDialog dialog = new GuestTipDialog();
            dialog.showDialog(activity, new GuestTipDialog.OnGuestTipDialogListener() {
                @Override
                public void onConfirm() {
                    Log.d("PLAYFUNSDK", "VisitorLogin", "user confirm guest tip dialog");
                    // The UID is read from GAGuestUtils for this activity and passed unchanged,
                    // together with 1, into the success result.
                    String uid = GAGuestUtils.getTempUID(activity);
                    Log.d("PLAYFUNSDK", "VisitorLogin", "uid:" + uid);
                    if (listener != null) {
                        listener.onSocialLoginSuccess(new GASocialLoginResult(1, uid));
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("PLAYFUNSDK", "VisitorLogin", "user cancelled guest tip dialog");
                    if (listener != null) {
                        // Cancelling is reported as a failure with code 1 and an empty message,
                        // distinct from the -1 used when the dialog itself throws.
                        listener.onSocialLoginFailed(1, "");
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously while creating or showing the dialog and
            // reports them as code -1 with the exception message appended.
            Log.e("PLAYFUNSDK", "VisitorLogin", "visitor login failed with exception.", e);
            if (listener != null) {
                listener.onSocialLoginFailed(-1, "visitor login failed with exception:" + e.getMessage());
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        // Guest sessions need no component-specific sign-out, so this only logs.
        Log.d("PLAYFUNSDK", "VisitorLogin", "doesn't need custom logout");
    }

}
