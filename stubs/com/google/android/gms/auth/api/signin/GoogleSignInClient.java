// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, an AAR only).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The intent of the account picker; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms")
                .putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        return new Task<>(null);
    }
}
