/*
 * Sends every ILogger call straight to Android's log at the matching priority, keeping the tag and
 * joining mod and msg with a tab into one message; the throwable variants also pass the exception,
 * and destroy has nothing to release.
 */
package com.ga.sdk.common.log;

public class LocalLogger implements ILogger{
    @Override
    public void d(String tag, String mod, String msg) {
        android.util.Log.d(tag, mod + "\t" + msg);
    }

    @Override
    public void i(String tag, String mod, String msg) {
        android.util.Log.i(tag, mod + "\t" + msg);
    }

    @Override
    public void w(String tag, String mod, String msg) {
        android.util.Log.w(tag, mod + "\t" + msg);
    }

    @Override
    public void w(String tag, String mod, String msg, Throwable stack) {
        android.util.Log.w(tag, mod+"\t"+msg, stack);
    }

    @Override
    public void e(String tag, String mod, String msg) {
        android.util.Log.e(tag, mod + "\t" + msg);
    }

    @Override
    public void e(String tag, String mod, String msg, Throwable stack) {
        android.util.Log.e(tag, mod + "\t" + msg, stack);
    }

    @Override
    public void destroy() {

    }
}
