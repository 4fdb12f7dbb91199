// Stand-in for the AppsFlyer SDK's AppsFlyerLib (an AAR only): keeps the dev key, the start, the events and the
// additional data it is given, and sends nothing.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** As given to init. */
    public volatile String devKey;
    public volatile AppsFlyerConversionListener conversionListener;
    /** True once start was called. */
    public volatile boolean started;
    /** Each event logged, as {name, values}. */
    public final List<Pair<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    /** As last given to setAdditionalData. */
    public volatile Map<String, Object> additionalData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        Log.i("AppsFlyerLib", "init " + devKey);
        return this;
    }

    public void start(Context context) {
        started = true;
        Log.i("AppsFlyerLib", "start");
    }

    /** An id made once per install and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
                prefs.edit().putString("uid", uid).apply();
            }
            return uid;
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        logEvent(context, name, values, null);
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(Pair.create(name, values == null ? null : new HashMap<>(values)));
        Log.i("AppsFlyerLib", "logEvent " + name + " " + values);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData = data == null ? null : new HashMap<>(data);
    }
}
