/*
 * Two-level string cache for device identifiers: a process-wide ConcurrentHashMap in front of the
 * private SharedPreferences file "gl_privacy_cache". Reads try memory first, then optionally the
 * file, and copy file hits into memory. Writes always go to memory and optionally to the file.
 * Null and empty strings count as absent on both paths, so they are never cached.
 */
package com.netease.mkey.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceIdCache {

    /**
     * Shared by all providers and threads; no code here removes entries, so they live for the
     * whole process.
     */
    private static final ConcurrentHashMap<String, String> memoryCache = new ConcurrentHashMap<>();
    private static final String tag = "a";

    public static Context getContext() {
        return AppHolder.getAppContext();
    }

    private static String readPref(String key) {
        SharedPreferences pref = getContext().getSharedPreferences("gl_privacy_cache", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static String get(String key) {
        return getValue(key, true);
    }

    /**
     * With read false only memory is consulted, so a value persisted by an earlier process stays
     * unseen until a read-through call loads it. Returns null for an empty key or when no
     * non-empty value is found.
     */
    public static String getValue(String key, boolean read) {
        String valueResult = null;
        if (!TextUtils.isEmpty(key)) {
            valueResult = memoryCache.get(key);
            if (!TextUtils.isEmpty(valueResult)) {
                Logger.debug(tag, key + " -> form memory");

            } else if (read) {
                valueResult = readPref(key);
                if (!TextUtils.isEmpty(valueResult)) {
                    Logger.debug(tag, key + " -> form file");
                    memoryCache.put(key, valueResult);
                }
            }
        }

        if (TextUtils.isEmpty(valueResult)) {
            Logger.debug(tag, key + " -> form system");
        }
        return valueResult;
    }

    public static void put(String key, String value) {
        putValue(key, value, true);
    }

    /**
     * An empty key or value is ignored, so a failed lookup never overwrites a stored id.
     */
    public static void putValue(String key, String value, boolean persistent) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            memoryCache.put(key, value);
            if (persistent) {
                writePref(key, value);
            }
        }
    }

    private static void writePref(String key, String value) {
        SharedPreferences pref = getContext().getSharedPreferences("gl_privacy_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }
}
