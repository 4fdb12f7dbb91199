/*
 * Rejects an empty hostname or one listed in the block array, and hands every other hostname to
 * the verifier that was the HTTPS default when this class was initialized.
 */
package com.ga.sdk.common.http.ssl;

import android.text.TextUtils;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

    private static String[] VERIFY_HOST_NAME_ARRAY = new String[0];

    // 系统默认的 hostname 校验, 在本类被设为默认校验之前取得
    private static final HostnameVerifier DEFAULT_HOST_NAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String s, SSLSession sslSession) {

        if (TextUtils.isEmpty(s)) {
            return false;
        }

        // Both checks must pass; while the array stays empty as initialized, the result is exactly
        // the captured default verifier's answer.
        return !Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(s)
                && DEFAULT_HOST_NAME_VERIFIER.verify(s, sslSession);
    }
}
