/*
 * Holds process-wide SDK settings in static fields and SPUtils: the server host that the init, A/B
 * test and event URLs are built from, the app key, and a persisted user id. setSdkKey both keeps
 * the key in memory and persists it, so getSdkKey can still find a key passed to init after a
 * restart. Failing both, getSdkKey falls back to the manifest meta-data.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.common.log.LogSettingsKt;
import ai.solsavia.common.utils.AppUtils;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.SPUtils;

import android.text.TextUtils;

public class SDKConfiguration {

    private SDKConfiguration() {

    }

    private static String sSdkKey;
    private static String sHost = "https://a.analytics.example";

    public static String getHost() {
        if (TextUtils.isEmpty(sHost)) {
            return "https://a.analytics.example";
        }
        return sHost;
    }

    public static void setHost(String host) {
        // Empty input is ignored, so the current host stays in place.
        if (TextUtils.isEmpty(host)) return;
        sHost = host;
    }

    public static void setSdkKey(String key) {
        sSdkKey = key;
        SPUtils.putString("em_app_key", key);
    }

    public static String getSdkKey() {
        // Lookup order is the in-memory key, then the persisted em_app_key, then the manifest
        // meta-data entry.
        if (!TextUtils.isEmpty(sSdkKey)) return sSdkKey;

        String key = SPUtils.getString("em_app_key", "");
        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        return AppUtils.getMetaData(ContextUtils.getApplication(), "ai.solsavia.sdk.APP_KEY");
    }

    public static String getUserId() {
        // The user id lives only in SPUtils under cdid, and is an empty string when it was never
        // set.
        return SPUtils.getString("cdid", "");
    }

    public static void setUserId(String userId) {
        SPUtils.putString("cdid", userId);
    }

    /**
     * Endpoint URLs are rebuilt from the current host on each call, so a later setHost changes
     * every request built after it.
     */
    public static String getInitUrl() {
        final String base = getHost();
        final String baseInit = base + "/init";
        return baseInit;
    }

    public static String getABUrl() {
        final String base = getHost();
        final String baseAB = base + "/abtest";
        return baseAB;
    }

    public static String getEventUrl() {
        final String base = getHost();
        return base + "/e";
    }


    public static void setDebug(boolean enable) {
        LogSettingsKt.setDebugEnabled(enable);
    }

}
