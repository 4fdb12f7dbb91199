// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, an AAR only): the account picker hands back an
// account only when a test has set one; otherwise the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static volatile GoogleSignInAccount chosen;

    /** Test hook: the account the user picks in the sign-in screen (null: the user cancels). */
    public static void testSetAccount(GoogleSignInAccount account) {
        chosen = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = chosen;
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return new Task<>(account);
    }
}
