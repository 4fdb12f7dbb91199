/*
 * Drives Google Sign-In for subclasses: init builds a GoogleSignInClient requesting an ID token
 * for the configured web client id, callLogin signs out any previous account and launches the
 * sign-in intent, and an activity listener catches the matching activity result. That result is
 * decoded into a GoogleSignInAccount and passed to onLoginResult, with null standing for failure.
 * The inited flag gates login, and logout retries init when it is false.
 */
package com.ga.sdk.plugin.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.ui.base.BaseFragmentActivity;
import com.ga.sdk.ui.base.DefaultActivityListener;
import com.ga.sdk.ui.base.IActivityListener;
import com.ga.sdk.ui.utils.GAActivityHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class GoogleLoginBase {
    /**
     * Request code that both launches the sign-in intent and filters results in activityListener;
     * results for other request codes are ignored.
     */
    private static final int RC_SIGN_IN = 20250701;
    private GoogleSignInClient mGoogleSignInClient;
    private volatile boolean inited = false;
    private final IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.d("ACMEKIT", "GoogleLoginBase", "onActivityResult called in google login plugin.requestCode:" + requestCode);
            if (requestCode == RC_SIGN_IN) {
                handleLoginResult(data);
            }
        }
    };

    public void init(Context context) {
        try {
            if (inited) {
                Log.w("ACMEKIT", "GoogleLoginBase", "google login init already. just ignore.");
                return;
            }

            String webClientID = GAGlobalConfig.getInstance().getGoogleWebClientID();
            // Without a web client id no ID token can be requested, so init returns leaving inited
            // false and callLogin will report failure.
            if (TextUtils.isEmpty(webClientID)) {
                Log.e("ACMEKIT", "GoogleLoginBase",
                        "google login init failed. google web client id is not set in manager console.");
                return;
            }

            Log.d("ACMEKIT", "GoogleLoginBase", "begin to call google login component. curr web client id:" + webClientID);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientID)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            inited = true;
        } catch (Exception ex) {
            Log.e("ACMEKIT", "GoogleLoginBase", "google login init failed with exception.", ex);
            inited = false;
        }
    }

    public boolean callLogin(BaseFragmentActivity activity) {
        try {
            Log.d("ACMEKIT", "GoogleLoginBase", "google login login called.");
            // Signing out first clears any previously signed-in account; logout also retries init,
            // which is why inited is tested only afterwards.
            logout(activity);
            if (!inited) {
                Log.e("ACMEKIT", "GoogleLoginBase", "google login init failed.");
                return false;
            }

            // The sign-in result arrives through this listener; without it handleLoginResult would
            // never run.
            activity.getListeners().addListener(activityListener);

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            GAActivityHelper.startForActivity(activity, signInIntent, RC_SIGN_IN);
        } catch (Exception ex) {
            Log.e("ACMEKIT", "GoogleLoginBase", "google login login failed with exception.", ex);
            return false;
        }
        return true;
    }

    public void logout(Activity activity) {
        // If this retry fails, mGoogleSignInClient stays null and the signOut call below throws,
        // which the catch only logs.
        if (!inited) {
            Log.d("ACMEKIT", "GoogleLoginBase", "google not inited. just call init to retry");
            init(activity);
        }

        try {
            // Completion is only logged; callers are not told when sign-out finishes.
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("ACMEKIT", "GoogleLoginBase", "google logout complete.");
                }
            });
        } catch (Exception ex) {
            Log.e("ACMEKIT", "GoogleLoginBase", "google login logout failed with exception.", ex);
        }
    }

    private void handleLoginResult(Intent data) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends null
            // to onLoginResult instead of an account.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Log.d("ACMEKIT", "GoogleLoginBase", "google login result. open id:" + account.getId() + "\n" +
                    "account:" + account.getAccount() + "\ndisplay name:" + account.getDisplayName() +
                    "\nemail:" + account.getEmail());

            onLoginResult(account);
        } catch (ApiException ex) {
            Log.e("ACMEKIT", "GoogleLoginBase", "signInResult:failed code=" + ex.getStatusCode(), ex);
            onLoginResult(null);
        }
    }

    /**
     * Receives the signed-in account, or null on failure; called from the activity-result path.
     */
    protected abstract void onLoginResult(GoogleSignInAccount account);
}
