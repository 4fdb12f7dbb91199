/*
 * Captures SystemClock.elapsedRealtime() into startTime when constructed, so a later reading minus
 * startTime gives elapsed milliseconds, including time spent in deep sleep.
 */
package ai.solsavia.code;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public final class ElapsedTimer {
    public final long startTime;

    public ElapsedTimer(TimeUnit unit) {
        startTime = SystemClock.elapsedRealtime();
    }

    // defaultsMask 第 0 位为 1 时使用默认单位
    public ElapsedTimer(TimeUnit unit, int defaultsMask) {
        this((defaultsMask & 1) != 0 ? TimeUnit.MILLISECONDS : null);
    }

    public ElapsedTimer() {
        this(null, 1);
    }
}
