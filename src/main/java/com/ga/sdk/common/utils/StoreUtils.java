/*
 * Every method opens the same private preferences file by name and reads or writes one key. Writes
 * go through apply, which updates the in-memory values at once and saves to disk in the background
 * without reporting a failure.
 */
package com.ga.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the SDK: one SharedPreferences file of the app.
 */
public class StoreUtils {
    private static final String PREFS_NAME = "playfun_sdk_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives "" when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        // A stored "" and a missing key read the same.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A key stored as another type throws ClassCastException here instead of giving the default.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void delete(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
