/*
 * Sizes a lock-pattern window from resources. The large-screen resource is only read for floating
 * windows, since the floating check comes first.
 */
package group.pals.android.lib.ui.lockpattern.i;

import android.view.Window;
import android.view.WindowManager;

import com.netease.mkey.R;

/**
 * UI helper of the lock-pattern library, written from LockPatternHackActivity's calls.
 */
public class d {
    /** A dialog-styled window on a large screen gets the pattern view's width. */
    public static void a(Window window) {
        if (!window.isFloating() || !window.getContext().getResources().getBoolean(R.bool.alp_is_large_screen)) {
            return;
        }
        // The width takes effect only once the changed attributes are set back on the window. For
        // example, a 300 px dimension makes the window 300 px wide.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = window.getContext().getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
        window.setAttributes(params);
    }
}
