/*
 * Binds Google sign-in from GoogleLoginBase to the SDK's login component contract, registering it
 * with GALoginManager under id 3. login stores the listener weakly and starts sign-in; the base
 * class later calls onLoginResult, which turns the account into a GASocialLoginResult carrying id,
 * display name, email and ID token, or into a -1 failure.
 */
package com.ga.sdk.plugin.login.google;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.plugin.login.ILogin;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.login.ILoginComponent;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.ui.base.BaseFragmentActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.ref.WeakReference;

public class GAGoogleLogin extends GoogleLoginBase implements ILoginComponent, ILogin {

    private WeakReference<ISocialLoginResultListener> listener;

    @Override
    public void init(Context context, GAParams params) {
        // A new instance is registered, not this plugin object.
        GALoginManager.getInstance().registerLoginComponent(3, new GAGoogleLogin());
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void login(BaseFragmentActivity activity, ISocialLoginResultListener listener) {
        this.listener = new WeakReference<>(listener);
        // A false return means sign-in never started, so the caller's listener is told at once
        // rather than through the weak field.
        if (!callLogin(activity)) {
            if (listener != null) {
                listener.onSocialLoginFailed(-1, "google login failed");
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
    }

    @Override
    protected void onLoginResult(GoogleSignInAccount account) {
        // A null account is how the base class signals a failed sign-in.
        if (account == null) {
            if (listener != null && listener.get() != null) {
                listener.get().onSocialLoginFailed(-1, "google login failed.");
                Log.d("ACMEKIT", "GoogleLogin", "google login failed.");
            }
            return;
        }

        if (listener != null && listener.get() != null) {
            GASocialLoginResult result = new GASocialLoginResult(3, account.getId(), account.getDisplayName(),
                    account.getEmail(), account.getIdToken());
            listener.get().onSocialLoginSuccess(result);
        }
    }
}
