// Stand-in for Firebase Analytics' FirebaseAnalytics (an AAR only): keeps and logs what it is given, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    /** Each event logged, as {name, params}. */
    public static final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
    /** The user properties set, by name. */
    public static final Map<String, String> userProperties = new ConcurrentHashMap<>();
    /** The user id last set. */
    public static volatile String userId;

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name is recorded as given, whereas real Firebase Analytics drops events with invalid or
     * reserved names.
     */
    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseAnalytics", "setUserId " + id);
    }

    /**
     * Any name or value length is kept, unlike real Firebase Analytics, which limits user property
     * name and value lengths.
     */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.i("FirebaseAnalytics", "setUserProperty " + name + "=" + value);
    }

    public static class Param {
        public static final String METHOD = "method";
        public static final String LEVEL = "level";
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LEVEL_UP = "level_up";
    }
}
