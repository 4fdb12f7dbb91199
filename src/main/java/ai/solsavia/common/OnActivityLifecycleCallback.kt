/*
 * Declares the six activity lifecycle events a listener receives, each naming the activity
 * concerned.
 */
package ai.solsavia.common

import android.app.Activity
import android.os.Bundle

/** Activity lifecycle events fanned out by ActivityLifecycleManager. */
interface OnActivityLifecycleCallback {
    /**
     * savedInstanceState is null when the activity starts without saved state.
     */
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
    fun onActivityStarted(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onActivityDestroyed(activity: Activity)
}
