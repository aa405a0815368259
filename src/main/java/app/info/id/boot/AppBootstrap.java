/*
 * Gives each process a fresh random boot id on the first start call and records in preferences
 * whether the app has started before. Both getters return null until start runs.
 */
package app.info.id.boot;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Tells one start of the app from another: a boot id per process, and whether this is the app's first
 * start.
 */
public class AppBootstrap {
    private static String bootId;
    private static String bootFlag;

    public static synchronized void start(Context context) {
        // Later calls in the same process keep the first id and flag.
        if (bootId != null) {
            return;
        }
        bootId = UUID.randomUUID().toString();
        SharedPreferences sp = context.getSharedPreferences("app_info_boot", Context.MODE_PRIVATE);
        // "1" when the stored flag is missing, as on the first start with empty preferences; "0"
        // on every start after that.
        bootFlag = sp.getBoolean("started", false) ? "0" : "1";
        sp.edit().putBoolean("started", true).apply();
    }

    public static String getBootId() {
        return bootId;
    }

    public static String getBootFlag() {
        return bootFlag;
    }
}
