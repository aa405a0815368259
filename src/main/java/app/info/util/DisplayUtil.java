/*
 * Reports display density and the size in pixels seen through a context's resources.
 */
package app.info.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {
    public static float getDensity() {
        // Uses the system resources, so no context is needed. For example, 2.0 means one dp is two
        // pixels.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
