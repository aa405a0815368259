/*
 * Returns a preference-stored string, running the callable only when none is stored and keeping a
 * non-null result for later calls.
 */
package app.info.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * A value computed once and kept in the app's preferences under its key.
 */
public class CachedValue {
    private static final String PREFS = "app_info_cache";

    public static String getOrCompute(Context context, String key, Callable<String> compute) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value == null) {
            try {
                value = compute.call();
            } catch (Exception e) {
                // A throwing callable yields null and stores nothing, so the next call tries
                // again.
                return null;
            }
            // A null result is not stored either, so compute reruns. An empty string is stored
            // like any other value.
            if (value != null) {
                sp.edit().putString(key, value).apply();
            }
        }
        return value;
    }
}
