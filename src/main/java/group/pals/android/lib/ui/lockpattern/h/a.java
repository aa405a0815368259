/*
 * Reads and writes lock-pattern display settings in the alp_settings private preferences. prefs is
 * package-visible, so the security settings beside it share the same file. The defaults are 4
 * captcha dots, 4 minimum dots and stealth off.
 */
package group.pals.android.lib.ui.lockpattern.h;

import android.content.Context;

/**
 * Display settings of the lock-pattern library, written from LockPatternHackActivity's calls.
 */
public class a {
    static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("alp_settings", Context.MODE_PRIVATE);
    }

    /** Dots of the captcha pattern. */
    public static int c(Context context) {
        return prefs(context).getInt("captcha_wired_dots", 4);
    }

    /** Fewest dots a new pattern may join. */
    public static int d(Context context) {
        return prefs(context).getInt("min_wired_dots", 4);
    }

    /** Whether the drawn path stays hidden. */
    public static boolean e(Context context) {
        return prefs(context).getBoolean("stealth_mode", false);
    }

    /**
     * Writes the same key the reader uses, so the next e(context) returns the new value; apply
     * saves in the background.
     */
    public static void e(Context context, boolean stealthMode) {
        prefs(context).edit().putBoolean("stealth_mode", stealthMode).apply();
    }
}
