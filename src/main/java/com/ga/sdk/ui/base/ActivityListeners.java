/*
 * Keeps a list of IActivityListener objects and passes each activity event (result, pause, resume,
 * destroy) to every registered listener, in the order they were added.
 */
package com.ga.sdk.ui.base;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityListeners {

    private final List<IActivityListener> listeners = new ArrayList<>();

    public void addListener(IActivityListener listener) {
        // contains compares with equals, so a listener equal to one already held is not added a
        // second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IActivityListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The dispatch loops iterate the live list, so a callback must not add or remove
        // listeners, or the ArrayList iterator throws ConcurrentModificationException.
        for (IActivityListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onPause(Activity activity) {
        for (IActivityListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (IActivityListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (IActivityListener listener : listeners) {
            listener.onDestroy(activity);
        }
    }

    public int size() {
        return listeners.size();
    }

}
