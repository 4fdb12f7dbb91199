// Stand-in for Play Games Services v2's PlayGamesSdk (an AAR only).
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    /** True once initialize was called. */
    public static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
