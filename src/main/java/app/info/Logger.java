/*
 * Writes debug-level Android log lines, but only after enable has been called; nothing here turns
 * logging off again.
 */
package app.info;

import android.util.Log;

/**
 * Logging util.
 */
public final class Logger {

    private static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void log(Object e) {
        if (!enabled) {
            return;
        }
        // A null argument is logged as a placeholder string instead of failing on toString.
        if (e == null){
           e = "<null>";
        }
        Log.d("", e.toString());
    }

}
