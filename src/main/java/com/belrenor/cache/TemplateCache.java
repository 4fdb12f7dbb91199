package com.belrenor.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Templates already downloaded, by URL: a finished download of a template-rendered ad
 * (renderType 2) puts its local file here.
 */
public final class TemplateCache {
    public static final TemplateCache INSTANCE = new TemplateCache();
    private final ConcurrentHashMap<String, String> paths = new ConcurrentHashMap<>();

    public void put(String url, String path) {
        this.paths.put(url, path);
    }

    public String getCachedPath(String url) {
        return url == null ? null : this.paths.get(url);
    }
}
