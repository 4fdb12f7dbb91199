// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth, an AAR only).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;

    /**
     * This public four-string constructor exists only in this stub; the real GoogleSignInAccount
     * has no public constructor.
     */
    public GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
