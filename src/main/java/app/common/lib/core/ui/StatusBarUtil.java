/*
 * Sets an activity's status and navigation bar colours on its window.
 */
package app.common.lib.core.ui;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system bars of an activity.
 */
public class StatusBarUtil {
    public static void setBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = activity.getWindow();
        // Without this flag the window does not paint the bar backgrounds, and the two colours
        // below have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
