package com.belrenor.cache;

/**
 * Told when a download ends, finished (status 5) or failed (status 2). Either way the manager
 * runs its next pass: it drops the failed task, tells the listeners of ready ones and opens the
 * gate for the next download.
 */
public final class DownloadCallback {
    private final CacheManager manager;

    public DownloadCallback(CacheManager manager) {
        this.manager = manager;
    }

    public void onDone(DownloadTask task) {
        this.manager.startDownloads();
    }
}
