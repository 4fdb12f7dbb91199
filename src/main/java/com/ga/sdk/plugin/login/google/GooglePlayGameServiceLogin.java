/*
 * Performs a Play Games Services sign-in and exchanges it for an SDK user. It does nothing unless
 * the service is enabled in GAGlobalConfig and no earlier normal Google login is recorded in
 * storage under "google_account_exists". registerLoginResult chains Play Games tasks: check
 * authentication, read the current player, request a server auth code for the configured web
 * client id; verify then sends that code with the player id and name to UserApi.platformLogin as
 * platform 3. The isInLogin flag marks an attempt in flight, and the outcome reaches the single
 * stored result listener, success also going to GASDKManager.
 */
package com.ga.sdk.plugin.login.google;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.GASDKManager;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GooglePlayGameServiceLogin {
    /**
     * Created on the first getInstance call without locking; callers of getInstance share this
     * object with its listener and state.
     */
    private static GooglePlayGameServiceLogin instance;
    /**
     * True from the start of registerLoginResult until a failure branch or the platform login
     * reply clears it; exposed through isInLoginProgress.
     */
    private volatile boolean isInLogin = false;
    private volatile GAUser loginUser = null;
    /**
     * Held strongly and replaced by each setListener call; every outcome checks it for null before
     * notifying.
     */
    private GooglePlayGameServiceLoginResultListener listener;
    /**
     * Read back in verify, which gives up if the activity is gone or finishing.
     */
    private WeakReference<Activity> activityRef;

    public static GooglePlayGameServiceLogin getInstance() {
        if (instance == null) {
            instance = new GooglePlayGameServiceLogin();
        }
        return instance;
    }

    public void setListener(GooglePlayGameServiceLoginResultListener listener) {
        this.listener = listener;
    }

    public boolean isInLoginProgress() {
        return isInLogin;
    }

    public void init(Application app) {
        try {
            boolean hasLoginNormalWithGoogle = StoreUtils.getBoolean(GAApplicationHolder.getCurrApplication(),
                    "google_account_exists", false);
            // The SDK is initialized only when the service is enabled and no normal Google login
            // was recorded; exceptions are logged and swallowed.
            if (hasLoginNormalWithGoogle || !GAGlobalConfig.getInstance().isGooglePlayGameServiceOpen()) {
                return;
            }

            // begin to init
            Log.d("ACMEKIT", "GooglePlayGameServiceLogin", "begin to init google play game service sdk...");
            PlayGamesSdk.initialize(app);
        } catch (Exception ex) {
            Log.e("ACMEKIT", "GooglePlayGameServiceLogin", "google play game service init exception", ex);
        }
    }

    /**
     * Same two gates as init; when either blocks, no listener callback is made and isInLogin stays
     * unchanged.
     */
    public void registerLoginResult(Activity activity) {
        if (!GAGlobalConfig.getInstance().isGooglePlayGameServiceOpen()) {
            Log.d("ACMEKIT", "GooglePlayGameServiceLogin", "google play game service not open. ignore register login result");
            return;
        }

        boolean hasLoginNormalWithGoogle = StoreUtils.getBoolean(GAApplicationHolder.getCurrApplication(),
                "google_account_exists", false);
        if (hasLoginNormalWithGoogle) {
            Log.d("ACMEKIT", "GooglePlayGameServiceLogin", "google play game service ignored. user login with google normal before.");
            return;
        }

        isInLogin = true;
        activityRef = new WeakReference<>(activity);
        // This client is reused below for requestServerSideAccess, so both calls share the
        // activity's sign-in client.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            try {
                boolean isAuthenticated = false;
                // A failed authentication check counts the same as not being signed in and takes
                // the failure branch.
                if (isAuthenticatedTask.isSuccessful()) {
                    isAuthenticated = isAuthenticatedTask.getResult().isAuthenticated();
                }

                if (isAuthenticated) {
                    Log.d("ACMEKIT", "GooglePlayGameServiceLogin", "google play game service login successfully.");
                    // Continue with Play Games Services
                    PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(currentPlayerTaskResult -> {
                        // This callback runs outside the enclosing try, so failures here are
                        // handled by explicit branches that clear isInLogin and notify the
                        // listener.
                        if (!currentPlayerTaskResult.isSuccessful()) {
                            Log.e("ACMEKIT", "GooglePlayGameServiceLogin", "get current player failed.");
                            isInLogin = false;
                            if (listener != null) {
                                listener.onLoginFailed();
                            }
                            return;
                        }
                        String playerId = currentPlayerTaskResult.getResult().getPlayerId();
                        String playerName = currentPlayerTaskResult.getResult().getDisplayName();
                        Log.d("ACMEKIT", "GooglePlayGameServiceLogin", "google play game service login result. playerID:" + playerId +
                                "\nplayerName:" + playerName);

                        String webClientID = GAGlobalConfig.getInstance().getGoogleWebClientID();
                        // The server auth code is issued for this web client id, so without it the
                        // chain stops as a failure.
                        if (TextUtils.isEmpty(webClientID)) {
                            Log.e("ACMEKIT", "GooglePlayGameServiceLogin",
                                    "GooglePlayGameServiceLogin failed. google web client id is not set in manager console.");
                            isInLogin = false;
                            if (listener != null) {
                                listener.onLoginFailed();
                            }
                            return;
                        }

                        Log.d("ACMEKIT", "GooglePlayGameServiceLogin",
                                "begin to requestServerSideAccess..." + webClientID);
                        // Passing false leaves forceRefreshToken off; the returned server auth
                        // code is handed to verify.
                        gamesSignInClient.requestServerSideAccess(webClientID, false)
                                .addOnCompleteListener(requestServerSideAccessTask -> {
                                    if (requestServerSideAccessTask.isSuccessful()) {
                                        verify(playerId, playerName, requestServerSideAccessTask.getResult());
                                    } else {
                                        Log.e("ACMEKIT", "GooglePlayGameServiceLogin",
                                                "requestServerSideAccess failed.");
                                        isInLogin = false;
                                        if (listener != null) {
                                            listener.onLoginFailed();
                                        }
                                    }
                                });
                    });
                } else {
                    Log.w("ACMEKIT", "GooglePlayGameServiceLogin", "google play game service login failed or canceled.");
                    isInLogin = false;
                    if (listener != null) {
                        listener.onLoginFailed();
                    }
                }
            } catch (Exception ex) {
                isInLogin = false;
                if (listener != null) {
                    listener.onLoginFailed();
                }

                Log.e("ACMEKIT", "GooglePlayGameServiceLogin",
                        "google play game service login failed with exception", ex);
            }
        });
    }

    private void verify(String playerId, String playerName, String serverAuthCode) {
        final Activity activity = activityRef.get();
        // The activity is needed for the device id and for posting results to its UI thread, so a
        // lost or finishing activity ends the login as failed.
        if (activity == null || activity.isFinishing()) {
            Log.e("ACMEKIT", "GooglePlayGameServiceLogin", "verify failed. activity is null");
            isInLogin = false;
            if (listener != null) {
                listener.onLoginFailed();
            }
            return;
        }

        Log.d("ACMEKIT", "GooglePlayGameServiceLogin", "begin to call verify in google play service login component");
        JSONObject permissions = new JSONObject();
        // The auth code is sent as serverToken with account type "game"; if a put fails, the
        // request still goes out with whatever fields were set.
        try {
            permissions.put("serverToken", serverAuthCode);
            permissions.put("googleAccountType", "game");
        } catch (Exception ex) {
            Log.e("ACMEKIT", "GooglePlayGameServiceLogin", "verify failed with exception", ex);
        }

        String deviceID = DeviceUtils.getDeviceID(activity);
        // Platform 3 matches the Google sign-in id; the email slot is empty, and permissions
        // carries the JSON built above.
        UserApi.platformLogin(3, playerId, playerName, "", permissions.toString(), deviceID, new IApiListener<GAUser>() {
            @Override
            public void onSuccess(GAUser data) {
                // The flag is cleared before the UI-thread hop, so isInLoginProgress reports false
                // slightly before listeners hear the result.
                isInLogin = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GASDKManager is told first, using the account type the server returned,
                        // and only then the listener.
                        loginUser = data;
                        // notify sdk manager of the login
                        GASDKManager.getInstance().onLoginSuccess(data.getAccountType(), data);

                        // notify listener that login successfully.
                        if (listener != null) {
                            listener.onLoginSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Log.e("ACMEKIT", "GooglePlayGameServiceLogin", "failed. code:" + errorCode + "\nmsg:" + msg);
                isInLogin = false;
                // Failures are logged twice, once here with the code and once on the UI thread,
                // and the listener receives no code or message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("ACMEKIT", "GooglePlayGameServiceLogin", "GooglePlayGameServiceLogin failed. msg:" + msg);
                        if (listener != null) {
                            listener.onLoginFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Result callbacks for this flow: onLoginSuccess carries the user returned by the server,
     * while onLoginFailed carries no reason.
     */
    protected interface GooglePlayGameServiceLoginResultListener {
        void onLoginSuccess(GAUser user);
        void onLoginFailed();
    }
}
