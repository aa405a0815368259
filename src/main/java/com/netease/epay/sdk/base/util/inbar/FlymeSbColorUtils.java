/*
 * Switches the status bar icons between dark and light on the given activity.
 */
package com.netease.epay.sdk.base.util.inbar;

import android.app.Activity;
import android.view.View;

/**
 * The status bar's icon colour on Flyme (its standard light-status-bar flag).
 */
public class FlymeSbColorUtils {
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes: OR sets it for dark icons, AND with its
        // complement clears it, and all other flags stay as they were.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
