/*
 * Singleton over the app's default SharedPreferences: init builds it once from a Context,
 * getInstance hands it out, and the put methods save with apply.
 */
package com.dalribex.template.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private static PreferenceUtil instance;
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        instance = new PreferenceUtil(context);
    }

    /**
     * Null until init has run; MyApplication.onCreate calls init so that activities can rely on
     * this.
     */
    public static PreferenceUtil getInstance() {
        return instance;
    }

    /** The stored value, 0 when unset. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
