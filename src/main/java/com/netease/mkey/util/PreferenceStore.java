package com.netease.mkey.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences prefs;
    public PreferenceStore(Context context) {
        // One fixed private preferences file holds all keys.
        prefs = context.getSharedPreferences("bca79ab4b858f0cdf84a466c057d0f77", Context.MODE_PRIVATE);
    }

    public void saveStringAsync(String key, String value) {
        // apply() writes in the background; the put*2 methods use commit() and block until the
        // write finishes.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * @param key
     * @return null if key is not present, or the value type is not Boolean, or exception occurred
     */
    public Boolean getBoolean(String key) {
        // The key is checked first so that a missing key returns null rather than the false
        // default.
        if (!prefs.contains(key)) {
            return null;
        }
        try {
            return prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
        }
        return null;
    }

    /**
     * @param key
     * @return defaultValue if key is not present, or the value type is not Long, or exception occurred
     */
    public Long getLong(String key, long defaultValue) {
        try {
            // getLong has no null result: a missing key and a wrong type both give defaultValue.
            return prefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
        }
        return defaultValue;
    }

    /**
     * @param key
     * @return  null if key is not present, or the value type is not String, or exception occurred
     */
    public String getString(String key) {
        if (!prefs.contains(key)) {
            return null;
        }
        try {
            return prefs.getString(key, null);
        } catch (ClassCastException e) {
        }
        return null;
    }

    public void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

}
