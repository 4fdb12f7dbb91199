// Stand-in for the ad SDK's core singleton: holds the context the host set (the app's Application).
package com.belrenor.core;

import android.content.Context;

public final class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    public Context context;

    public static SdkManager getInstance() {
        return INSTANCE;
    }
}
