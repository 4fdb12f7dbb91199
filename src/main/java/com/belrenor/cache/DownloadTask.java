/*
 * start launches a worker thread that calls download once per attempt. cancel clears the worker
 * field, and a thread that finds it is no longer the worker stops without setting a status or
 * telling the callback. During an attempt the progress listener is asked after each chunk until it
 * answers true. When the attempts end with status 5 or 2, the callback is told once.
 */
package com.belrenor.cache;

import android.content.Context;
import android.text.TextUtils;

import com.belrenor.model.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Downloads one ad resource over HTTP on its own thread. Status: 0 not started, 1 downloading,
 * 2 failed, 4 cancelled (set by the manager when a download runs past its expiry), 5 finished.
 * The bytes go to the cache path while they come in, and the file moves to filePath once it is
 * whole. A failed attempt is retried retryCount times before the task fails.
 */
public final class DownloadTask {
    public volatile int status = 0;
    /**
     * Extra attempts after the first: 0 gives one attempt, and 2 gives three.
     */
    public int retryCount;
    public int readyRate;
    public int downloadMode;
    public int cacheStrategy;
    public AdInfo adInfo;
    public boolean invalidated;
    public boolean consumed;
    public long startTime;
    public volatile long downloadedSize;
    /**
     * Content-Length of the current attempt, or -1 when the server sends none; it is set to the
     * byte count once the download succeeds.
     */
    public volatile long totalSize;
    public String playUrl;
    public String filePath;
    public String downloadUrl;
    public DownloadProgressListener progressListener;
    public DownloadCallback callback;
    private final File dir;
    private volatile String cachePath;
    /**
     * The one thread allowed to keep downloading. start replaces it, so an earlier thread also
     * sees itself as cancelled.
     */
    private volatile Thread worker;
    /**
     * Kept so that cancel, on another thread, can disconnect and end a blocked read.
     */
    private volatile HttpURLConnection connection;

    public DownloadTask(Context context, AdInfo ad, String unitId) {
        this.adInfo = ad;
        this.downloadUrl = ad.resourceUrl;
        this.playUrl = ad.resourceUrl;
        this.dir = new File(context.getCacheDir(), "ad_cache/" + unitId);
    }

    /** The file a running download writes to; empty when no partial download is on disk. */
    public String getCachePath() {
        return this.cachePath;
    }

    /** A task with nothing to download has nothing to wait for and is finished at once. */
    public void start() {
        // This path starts no thread, so the callback is not told.
        if (TextUtils.isEmpty(this.downloadUrl)) {
            this.status = 5;
            return;
        }
        this.status = 1;
        this.startTime = System.currentTimeMillis();
        this.downloadedSize = 0L;
        Thread thread = new Thread(this::run, "ad-download");
        this.worker = thread;
        thread.start();
    }

    public void cancel() {
        this.worker = null;
        HttpURLConnection conn = this.connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public void release() {
        this.cancel();
        this.callback = null;
        this.progressListener = null;
    }

    private boolean cancelled() {
        return this.worker != Thread.currentThread();
    }

    private void run() {
        int retries = this.retryCount;
        while (true) {
            try {
                this.download();
                if (this.cancelled()) {
                    return;
                }
                this.status = 5;
                break;
            } catch (IOException ex) {
                // The partial file is deleted before the retry decision, so neither a retry nor a
                // failed task leaves it on disk.
                this.drop();
                if (this.cancelled()) {
                    return;
                }
                // Trace with retryCount 1: the first failure sees 1 and retries, and the second
                // sees 0 and fails.
                if (retries-- <= 0) {
                    // A failed task holds no bytes, so it never counts as ready.
                    this.downloadedSize = 0L;
                    this.status = 2;
                    break;
                }
            }
        }
        // Read once into a local, since release on another thread may clear the field.
        DownloadCallback cb = this.callback;
        if (cb != null) {
            cb.onDone(this);
        }
    }

    private void drop() {
        String path = this.cachePath;
        this.cachePath = null;
        if (path != null) {
            new File(path).delete();
        }
    }

    private void download() throws IOException {
        this.downloadedSize = 0L;
        HttpURLConnection conn = (HttpURLConnection) new URL(this.downloadUrl).openConnection();
        this.connection = conn;
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + this.downloadUrl);
            }
            this.totalSize = conn.getContentLengthLong();
            this.dir.mkdirs();
            // A name-based UUID of the URL bytes, so the same URL always maps to the same file
            // name in this folder.
            String name = UUID.nameUUIDFromBytes(this.downloadUrl.getBytes()).toString();
            File part = new File(this.dir, name + ".part");
            this.cachePath = part.getPath();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                boolean told = false;
                int n;
                // Cancellation is checked after each read, and a chunk read after a cancel is not
                // written.
                while ((n = in.read(buf)) != -1 && !this.cancelled()) {
                    out.write(buf, 0, n);
                    this.downloadedSize += n;
                    DownloadProgressListener listener = this.progressListener;
                    // told is local to one attempt, so the listener can answer true again on a
                    // retry.
                    if (listener != null && !told) {
                        told = listener.onProgress(this);
                    }
                }
            }
            // Raised as an error so that run's catch deletes the partial file, then sees the
            // cancel and returns.
            if (this.cancelled()) {
                throw new IOException("cancelled");
            }
            // Checked only when the length is known: 800 of 1000 bytes fails the attempt.
            if (this.totalSize > 0L && this.downloadedSize != this.totalSize) {
                throw new IOException("incomplete: " + this.downloadedSize + " of " + this.totalSize);
            }
            this.totalSize = this.downloadedSize;
            File file = new File(this.dir, name);
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part);
            }
            this.cachePath = null;
            this.filePath = file.getPath();
            ResourceCache.getInstance().put(this.downloadUrl, this.filePath);
            if (this.adInfo != null && this.adInfo.renderType == 2) {
                TemplateCache.INSTANCE.put(this.downloadUrl, this.filePath);
            }
        } finally {
            conn.disconnect();
        }
    }
}
