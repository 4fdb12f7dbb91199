package com.belrenor.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Resources already downloaded, by URL: each finished download puts its local file here, so an
 * end card or extra resource fetched by one task counts as cached for every ad that names it.
 */
public final class ResourceCache {
    private static final ResourceCache INSTANCE = new ResourceCache();
    private final ConcurrentHashMap<String, String> paths = new ConcurrentHashMap<>();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public void put(String url, String path) {
        this.paths.put(url, path);
    }

    public String getCachedPath(String url) {
        return url == null ? null : this.paths.get(url);
    }
}
