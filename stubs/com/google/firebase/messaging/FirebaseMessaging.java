// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (an AAR only): no push service here, so there is no
// token unless a test sets one with setToken.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token the messaging service would hand out (a test's call). */
    public static void setToken(String value) {
        token = value;
    }

    public Task<String> getToken() {
        String value = token;
        return value == null ? new Task<>(null, new IOException("SERVICE_NOT_AVAILABLE")) : new Task<>(value);
    }
}
