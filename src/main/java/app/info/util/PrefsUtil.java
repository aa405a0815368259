/*
 * Reads and writes strings in a preference file of its own, so its keys don't mix with those of
 * the other info caches.
 */
package app.info.util;

import android.content.Context;

/**
 * The device info's own preferences.
 */
public class PrefsUtil {
    private static final String PREFS = "app_info_prefs";

    public static String get(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once, so a get right after sees the value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
