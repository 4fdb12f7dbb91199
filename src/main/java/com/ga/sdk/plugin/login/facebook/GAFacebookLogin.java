/*
 * Adapts Facebook login to the SDK's login component contract and registers it with GALoginManager
 * under id 4. The no-argument init builds the callback manager and login manager once. login
 * retries that init when needed, registers a single result callback, attaches an activity listener
 * that forwards activity results into the callback manager, logs out any active Facebook session,
 * then requests the email read permission. Success reaches an ISocialLoginResultListener as a
 * GASocialLoginResult with the Facebook user id and access token; cancel and error arrive as code
 * -1 with a message.
 */
package com.ga.sdk.plugin.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.plugin.login.ILogin;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.login.ILoginComponent;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.ui.base.BaseFragmentActivity;
import com.ga.sdk.ui.base.DefaultActivityListener;
import com.ga.sdk.ui.base.IActivityListener;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class GAFacebookLogin implements ILoginComponent, ILogin {
    CallbackManager callbackManager;
    LoginManager loginManager;
    private volatile boolean inited = false;
    /**
     * Held weakly so a pending login does not keep the caller's listener alive; onLoginFailed
     * checks both the reference and its target.
     */
    private WeakReference<ISocialLoginResultListener> listener;
    /**
     * Added to the host activity during login; it is the only route by which activity results
     * reach callbackManager, and on destroy it drops the login callback.
     */
    private final IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.d("ACMEKIT", "FacebookLogin", "onActivityResult called in facebook login.requestCode:" + requestCode);
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            if (loginManager != null) {
                loginManager.unregisterCallback(callbackManager);
            }
        }
    };

    @Override
    public void init(Context context, GAParams params) {
        // Registers a freshly built instance rather than this one, so that instance's inited flag
        // and managers start empty and are filled on its first login.
        GALoginManager.getInstance().registerLoginComponent(4, new GAFacebookLogin());
    }

    @Override
    public void init(Context context) {
        try {
            if (inited) {
                Log.w("ACMEKIT", "FacebookLogin", "facebook login init already. just ignore.");
                return;
            }

            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
            inited = true;
        } catch (Exception ex) {
            Log.e("ACMEKIT", "FacebookLogin", "facebook login init failed with exception.", ex);
            inited = false;
        }
    }

    @Override
    public void login(BaseFragmentActivity activity, ISocialLoginResultListener listener) {
        try {
            Log.d("ACMEKIT", "FacebookLogin", "facebook login called.");
            if (!inited) {
                Log.d("ACMEKIT", "FacebookLogin", "facebook login not inited. just call init to retry");
                init(activity);
            }

            // Checked again because the retry above may itself fail; since this.listener is
            // assigned only further down, this failure reaches the listener stored by an earlier
            // login call, or no one on the first call.
            if (!inited) {
                Log.e("ACMEKIT", "FacebookLogin", "facebook login init failed.");
                onLoginFailed("FacebookLogin facebook init failed.");
                return;
            }

            this.listener = new WeakReference<>(listener);
            // Unregistering first keeps a single callback on the shared LoginManager even when
            // login is called repeatedly.
            loginManager.unregisterCallback(callbackManager);
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("ACMEKIT", "FacebookLogin", "facebook login success. facebook user id:" +
                            loginResult.getAccessToken().getUserId());
                    // Success uses the listener parameter captured by this callback, not the weak
                    // field; name and email are passed empty and the access token string goes
                    // last.
                    if (listener != null) {
                        GASocialLoginResult result = new GASocialLoginResult(4, loginResult.getAccessToken().getUserId(), "",
                                "", loginResult.getAccessToken().getToken());
                        listener.onSocialLoginSuccess(result);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("ACMEKIT", "FacebookLogin", "facebook login failed. user cancel");
                    onLoginFailed("FacebookLogin canceled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("ACMEKIT", "FacebookLogin", "facebook login failed with exception:", error);
                    onLoginFailed("FacebookLogin failed");
                }
            });

            activity.getListeners().addListener(activityListener);
            if (AccessToken.isCurrentAccessTokenActive()) {
                // 如果已经在登录状态，则需要退掉当前的用户。
                Log.d("ACMEKIT", "FacebookLogin", "facebook login account is now active. logout first.");
                // logout runs logOut on a background thread, so it may not have finished when the
                // login request below starts.
                logout(activity);
            }

            // Launched from the activity's dispatch fragment with callbackManager, whose results
            // arrive through activityListener.
            loginManager.logInWithReadPermissions(activity.getDispatchFragment(), callbackManager, Collections.singletonList("email"));
        } catch (Exception ex) {
            Log.e("ACMEKIT", "FacebookLogin", "facebook login failed with exception:", ex);
            onLoginFailed("Facebook login failed");
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.d("ACMEKIT", "FacebookLogin", "facebook logout ");
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        // logOut runs on a new thread and its failures are only logged; callers are not told when
        // it completes.
        new Thread(() -> {
            try {
                loginManager.logOut();
            } catch (Exception ex) {
                Log.e("ACMEKIT", "FacebookLogin", "logout failed", ex);
            }
        }).start();
    }

    /**
     * Reports code -1 with the given message; nothing happens when no listener was stored or it
     * has been collected.
     */
    private void onLoginFailed(String failedMsg) {
        if (listener != null && listener.get() != null) {
            listener.get().onSocialLoginFailed(-1, failedMsg);
        }
    }
}
