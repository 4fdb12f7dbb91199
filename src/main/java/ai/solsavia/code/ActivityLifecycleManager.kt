/*
 * Tracks activity lifecycle events for the whole application once it is registered as the
 * application's activity lifecycle callbacks. It keeps the most recently created, started or
 * resumed activity, and it forwards create, start, resume, pause, stop and destroy events to the
 * registered lifecycle listeners. A set of started activity tags counts the visible activities.
 * Foreground is reported when that count rises to one and background when it falls to zero, and
 * app status listeners are also told whether any stop has happened earlier.
 */
package ai.solsavia.code

import ai.solsavia.common.OnActivityLifecycleCallback
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.log.logI
import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.SoftReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Monitor the life cycle of activities
 */
internal object ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {
    /**
     * Held as a soft reference so this cache does not keep a finished activity from being
     * collected; callers must handle null before the first event and a reference that has been
     * cleared.
     */
    var currentActivity: SoftReference<Activity>? = null
        private set
    /**
     * Insertion-ordered tags from activityTag; its size counts activities between start and stop,
     * and a repeated start of the same instance counts once.
     */
    val startedActivities by lazy { LinkedHashSet<String>() }
    val appStatusListeners by lazy { CopyOnWriteArrayList<OnAppStatusChangedListener>() }
    /**
     * Copy-on-write lists let listeners be added or removed while a callback loop iterates over a
     * snapshot.
     */
    val lifecycleCallbacks by lazy { CopyOnWriteArrayList<OnActivityLifecycleCallback>() }

    private var hasBeenStopped = false // Set once any activity has been stopped.

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = SoftReference(activity)
        for (listener in lifecycleCallbacks) {
            listener.onActivityCreated(activity, savedInstanceState)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        for (listener in lifecycleCallbacks) {
            listener.onActivityDestroyed(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        for (listener in lifecycleCallbacks) {
            listener.onActivityPaused(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = SoftReference(activity)
        for (listener in lifecycleCallbacks) {
            listener.onActivityResumed(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logI("onActivitySaveInstanceState: ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        logI("EM LifecycleManager onActivityStarted: ${activityTag(activity)}")
        currentActivity = SoftReference(activity)
        startedActivities.add(activityTag(activity))
        // The count going from zero to one means the app has come to the foreground; the platform
        // normally starts the next screen before stopping the previous one, so the count stays at
        // one or more while switching screens.
        if (startedActivities.size == 1) {
            notifyAppStatus(activity, foreground = true)
        }
        for (listener in lifecycleCallbacks) {
            listener.onActivityStarted(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        logI("EM LifecycleManager onActivityStopped: ${activityTag(activity)}")
        // Removing a tag that was never added leaves the size unchanged, so no background report
        // is made.
        startedActivities.remove(activityTag(activity))
        if (startedActivities.size == 0) {
            notifyAppStatus(activity, foreground = false)
        }
        for (listener in lifecycleCallbacks) { // notify every time
            listener.onActivityStopped(activity)
        }
        // Set after notifying, so the first background report passes false and every later report
        // passes true.
        hasBeenStopped = true
    }

    fun activityTag(activity: Activity): String {
        // Class name plus identity hash, for example MainActivity@12345, separates two live
        // instances of the same class.
        return "${activity.javaClass.name}@${System.identityHashCode(activity)}"
    }

    var foreground = false
        private set

    /**
     * Stores the flag before the listener check, so foreground stays current even when no listener
     * is registered.
     */
    fun notifyAppStatus(activity: Activity, foreground: Boolean){
        this.foreground = foreground
        if (appStatusListeners.isEmpty()) {
            return
        }
        appStatusListeners.forEach { listener ->
            if (foreground) listener.onForeground(activity, hasBeenStopped)
            else listener.onBackground(activity, hasBeenStopped)
        }
    }
}
