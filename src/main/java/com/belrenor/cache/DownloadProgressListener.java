package com.belrenor.cache;

import com.belrenor.model.AdInfo;

/**
 * Told after each chunk a download writes, until it answers true: once the ad's ready rate is
 * reached, the manager runs a pass, which tells the listeners that the ad is ready before the
 * download ends.
 */
public final class DownloadProgressListener {
    private final CacheManager manager;
    private final AdInfo ad;

    public DownloadProgressListener(CacheManager manager, AdInfo ad) {
        this.manager = manager;
        this.ad = ad;
    }

    public boolean onProgress(DownloadTask task) {
        if (!CacheManager.isDownloadReady(task, this.manager.getReadyRate(this.ad))) {
            return false;
        }
        this.manager.startDownloads();
        return true;
    }
}
