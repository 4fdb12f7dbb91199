// Stand-in for the ad SDK's app info: the app id the host set.
package com.belrenor.app;

public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    public String appId = "";

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }
}
