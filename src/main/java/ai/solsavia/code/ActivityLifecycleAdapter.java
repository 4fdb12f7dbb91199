/*
 * Gives lifecycle listeners a concrete base in which each of the six callbacks has an empty body.
 * A subclass overrides only the events it handles and ignores every other one.
 */
package ai.solsavia.code;

import ai.solsavia.common.OnActivityLifecycleCallback;

import android.app.Activity;
import android.os.Bundle;

/**
 * No-op OnActivityLifecycleCallback; subclasses override what they need.
 */
public class ActivityLifecycleAdapter implements OnActivityLifecycleCallback {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
