/*
 * Satisfies ILogger with empty bodies throughout: both constructors ignore their context, build
 * and threshold arguments, and every logging call and destroy return without recording or
 * forwarding anything.
 */
package com.ga.sdk.common.log;

import android.content.Context;

public class RemoteLogger implements ILogger{

    public RemoteLogger(Context context, int memThreshold) {

    }


    public RemoteLogger(Context context, String build, int memThreshold) {

    }

    @Override
    public void d(String tag, String mod, String msg) {

    }

    @Override
    public void i(String tag, String mod, String msg) {

    }

    @Override
    public void w(String tag, String mod, String msg) {

    }

    @Override
    public void w(String tag, String mod, String msg, Throwable stack) {

    }

    @Override
    public void e(String tag, String mod, String msg) {

    }

    @Override
    public void e(String tag, String mod, String msg, Throwable stack) {

    }

    @Override
    public void destroy() {

    }
}
