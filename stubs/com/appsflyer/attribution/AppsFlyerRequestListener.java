// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (an AAR only).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
