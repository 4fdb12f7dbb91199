/*
 * All calls share one static ILogger. init creates it only when none exists, and destroy releases
 * and clears it, so a later init builds a fresh one. Each level method reads the field once into a
 * local, so its check and its call use the same instance even if destroy runs in between.
 */
package com.ga.sdk.common.log;

import android.content.Context;

/**
 * Static entry for SDK logging. init picks the sink (LocalLogger, which writes to android.util.Log)
 * and destroy releases it; calls outside that window are dropped.
 */
public class Log {
    private static ILogger logger;

    public static void init(Context context) {
        if (logger == null) {
            logger = new LocalLogger();
        }
    }

    public static void destroy() {
        if (logger != null) {
            logger.destroy();
            logger = null;
        }
    }

    public static void d(String tag, String mod, String msg) {
        ILogger l = logger;
        if (l != null) {
            l.d(tag, mod, msg);
        }
    }

    public static void i(String tag, String mod, String msg) {
        ILogger l = logger;
        if (l != null) {
            l.i(tag, mod, msg);
        }
    }

    public static void w(String tag, String mod, String msg) {
        ILogger l = logger;
        if (l != null) {
            l.w(tag, mod, msg);
        }
    }

    public static void e(String tag, String mod, String msg) {
        ILogger l = logger;
        if (l != null) {
            l.e(tag, mod, msg);
        }
    }

    public static void e(String tag, String mod, String msg, Throwable stack) {
        ILogger l = logger;
        if (l != null) {
            l.e(tag, mod, msg, stack);
        }
    }
}
