/*
 * Declares two conversions between a char array and a list of grid cells, each given a context.
 */
package group.pals.android.lib.ui.lockpattern.i;

import android.content.Context;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * A pattern encrypter of the lock-pattern library, written from LockPatternHackActivity's calls.
 */
public interface a {
    List<LockPatternView.Cell> a(Context context, char[] encrypted);

    char[] b(Context context, List<LockPatternView.Cell> pattern);
}
