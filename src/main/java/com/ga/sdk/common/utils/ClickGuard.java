/*
 * Throttles repeated clicks by remembering one most recent key and its time, so a call with a
 * different key passes and starts a new window.
 */
package com.ga.sdk.common.utils;

import android.text.TextUtils;

public class ClickGuard {
    private static final long DEFAULT_INTERVAL = 1000;

    private static String  lastClickKey  = "";
    private static long    lastClickTime = 0;

    public static boolean shouldBlock(String key) {
        return shouldBlock(key, DEFAULT_INTERVAL);
    }

    public static synchronized boolean shouldBlock(String key, long interval) {
        long currentTime = System.currentTimeMillis();
        // A blocked call skips the update below, so the window runs from the last allowed click:
        // with 1000 ms, "pay" at 0 passes, at 600 is blocked and at 1000 passes. An empty key is
        // never blocked but still replaces the stored key.
        if (!TextUtils.isEmpty(key) && key.equals(lastClickKey)) {
            if (currentTime - lastClickTime < interval) {
                return true;
            }
        }
        lastClickTime = currentTime;
        lastClickKey = key;
        return false;
    }
}
