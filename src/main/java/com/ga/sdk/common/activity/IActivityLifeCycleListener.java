/*
 * Callbacks that ActivityLifeCycleManager calls, one per event it forwards, each receiving the
 * Activity the event came from plus that event's own arguments. The interface has no default
 * methods, so an implementer must define every callback, even the ones it ignores.
 */
package com.ga.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityLifeCycleListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void attachBaseContext(Activity activity, Context newBase);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
