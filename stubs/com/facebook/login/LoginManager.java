// Stand-in for the Facebook SDK's LoginManager (an AAR only): a login is cancelled unless a test has set the token
// the user logs in with; the answer reaches the callback registered for the CallbackManager, on the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static volatile AccessToken userToken;
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new ConcurrentHashMap<>();

    /** Test hook: the token the user logs in with (null: the user cancels). */
    public static void testSetAccessToken(AccessToken accessToken) {
        userToken = accessToken;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        Log.i("LoginManager", "logIn asking " + permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = userToken;
            FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
            if (token != null) {
                AccessToken.setCurrentAccessToken(token);
            }
            if (callback == null) {
                return;
            }
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
