// Stand-in for Huawei Push Kit's HmsInstanceId (an AAR only): no HMS core here, so the token is "" unless a test
// sets one with setToken.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static volatile String token = "";

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** The token HMS would hand out (a test's call). */
    public static void setToken(String value) {
        token = value == null ? "" : value;
    }

    public String getToken(String appId, String scope) {
        return token;
    }
}
