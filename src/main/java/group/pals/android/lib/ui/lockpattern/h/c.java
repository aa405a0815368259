/*
 * Reads security settings from the same file as a, through a.prefs. Stored strings come back as
 * char arrays, and null comes back where nothing is stored. Auto-save defaults to off. f saves a
 * pattern under the key d reads, and passing null removes the stored entry.
 */
package group.pals.android.lib.ui.lockpattern.h;

import android.content.Context;

/**
 * Security settings of the lock-pattern library, written from LockPatternHackActivity's calls.
 */
public class c {

    /** Class name of the pattern encrypter, or null. */
    public static char[] c(Context context) {
        String name = a.prefs(context).getString("encrypter_class", null);
        return name != null ? name.toCharArray() : null;
    }

    /** The saved pattern, or null. */
    public static char[] d(Context context) {
        String pattern = a.prefs(context).getString("pattern", null);
        return pattern != null ? pattern.toCharArray() : null;
    }

    /** Whether a created pattern is saved here. */
    public static boolean e(Context context) {
        return a.prefs(context).getBoolean("auto_save_pattern", false);
    }

    public static void f(Context context, char[] pattern) {
        a.prefs(context).edit().putString("pattern", pattern != null ? new String(pattern) : null).apply();
    }
}
