// Stand-in for the ad SDK's app-wide setting: the cache expiry in seconds.
package com.belrenor.setting;

public class AppSetting {
    public long cacheExpireSeconds = 3600L;
}
