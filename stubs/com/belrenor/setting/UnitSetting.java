// Stand-in for the ad SDK's per-unit setting: retries, download mode and ready rate (percent).
package com.belrenor.setting;

public class UnitSetting {
    public int retryCount = 2;
    public int downloadMode = 0;
    public int readyRate = 100;
}
