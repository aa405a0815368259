/*
 * Typed reads and writes on one private preferences file shared by the whole SDK. Every method
 * accepts a null context: reads then return the given default and writes do nothing.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "epaysdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String def) {
        return context == null ? def : sp(context).getString(key, def);
    }

    public static void writeString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        if (context != null) sp(context).edit().putString(key, value).apply();
    }

    /**
     * A key stored with another type makes the platform getter throw, so each key should keep a
     * single type.
     */
    public static int readInt(Context context, String key, int def) {
        return context == null ? def : sp(context).getInt(key, def);
    }

    public static void writeInt(Context context, String key, int value) {
        if (context != null) sp(context).edit().putInt(key, value).apply();
    }

    public static long readLong(Context context, String key, long def) {
        return context == null ? def : sp(context).getLong(key, def);
    }

    public static void writeLong(Context context, String key, long value) {
        if (context != null) sp(context).edit().putLong(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return context == null ? def : sp(context).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) sp(context).edit().putBoolean(key, value).apply();
    }
}
