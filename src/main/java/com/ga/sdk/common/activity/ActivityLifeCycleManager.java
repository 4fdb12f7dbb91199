/*
 * Forwards Activity lifecycle events to listeners registered under string keys, through one
 * process-wide instance. Each dispatch method logs the event, copies the current listeners into a
 * new list, then calls the matching callback on every listener in that copy. The only shared state
 * is the key-to-listener map, and it holds at most one listener per key. Listeners are called in
 * HashMap iteration order, not in the order they were added.
 */
package com.ga.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ga.sdk.common.constants.Constants;
import com.ga.sdk.common.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityLifeCycleManager {
    /**
     * Filled by addListener and emptied by removeListener; each dispatch method iterates over a
     * copy of this map's values.
     */
    private final Map<String, IActivityLifeCycleListener> listeners
            = Collections.synchronizedMap(new HashMap<>());

    /**
     * Volatile, so a thread that sees a non-null value also sees a fully constructed object under
     * the double-checked locking in getInstance.
     */
    private static volatile ActivityLifeCycleManager instance;

    private ActivityLifeCycleManager() {
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static ActivityLifeCycleManager getInstance() {
        if (null == instance) {
            synchronized (ActivityLifeCycleManager.class) {
                if (null == instance) {
                    instance = new ActivityLifeCycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty key is logged and ignored. A repeated key replaces the earlier listener:
     * adding "a" with L1 and then "a" with L2 leaves only L2.
     */
    public void addListener(String key, IActivityLifeCycleListener listener) {
        if (TextUtils.isEmpty(key)) {
            Log.w(Constants.TAG, this.getClass().getSimpleName(), "ActivityLifeCycleManager::addListener failed.key is empty.");
            return;
        }
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
        listeners.put(key, listener);
    }

    /**
     * A key that is not registered leaves the map unchanged.
     */
    public void removeListener(String key) {
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
    }

    /**
     * Copying the values first means a listener may add or remove listeners during its callback
     * without changing the collection being looped over. A listener removed mid-loop still
     * receives this event, and one added mid-loop does not receive it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onActivityResult called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The same log, copy and forward pattern applies here and in every dispatch method below it.
     */
    public void onCreate(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onCreate called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onStart called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onPause called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onResume called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onResume(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onNewIntent called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onNewIntent(activity, intent);
        }
    }

    public void onStop(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onStop called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onDestroy called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onRestart called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onRestart(activity);
        }
    }

    public void onBackPressed(Activity activity) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onBackPressed called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onConfigurationChanged called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * Passes on both the Activity and the new base context unchanged; listeners receive them
     * before the Activity's own context is in use.
     */
    public void attachBaseContext(Activity activity, Context newBase) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== attachBaseContext called");

        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.attachBaseContext(activity, newBase);
        }
    }

    /**
     * Forwards the permission arrays as given, so every listener sees the same array instances.
     */
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(Constants.TAG, this.getClass().getSimpleName(), "GA== onRequestPermissionResult called");
        Collection<IActivityLifeCycleListener> list = new ArrayList<>(listeners.values());
        for (IActivityLifeCycleListener listener : list) {
            listener.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        }
    }
}
