package com.ga.sdk.ui.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Callbacks of an SDK activity that a plugin (for example a sign-in component) listens to.
 */
public interface IActivityListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);
}
