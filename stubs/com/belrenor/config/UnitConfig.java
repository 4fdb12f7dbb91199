// Stand-in for the ad SDK's per-unit config: cache expiry, retries, ready rate (percent) and download mode.
package com.belrenor.config;

public class UnitConfig {
    public long cacheExpireSeconds = 3600L;
    public int retryCount = 2;
    public int readyRate = 100;
    public int downloadMode = 0;

    public static UnitConfig createDefault(String unitId) {
        return new UnitConfig();
    }

    public static UnitConfig createFallback(String unitId) {
        return new UnitConfig();
    }
}
