/*
 * Computes display scaling values that map the screen's pixel width onto 375 design units, and
 * publishes them both in this class's public static fields and in ScreenUtil. `init` must run
 * before `density`, `fontScale` or `densityDpi` are read. Its first call records the device's own
 * density and scaled density and registers a callback that refreshes the scaled density when the
 * configuration changes. `dpToPx` and `getStatusBarHeight` read the system's values directly and
 * do not use the computed fields.
 */
package app.display;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import app.screen.ScreenUtil;

public class DensityUtils {
    private static float DESIGN_WIDTH = 375;
    private static float baseDensity = 0;
    private static float baseScaledDensity = 0;

    public static float density = 0;
    public static float fontScale = 0;
    public static int densityDpi = 0;


    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast truncates, e.g. 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float d) {
        return  (int) (d * getDensity(context) + 0.5f);
    }

    private static float getDensity(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().density;
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The framework dimen is looked up by name, and an identifier of 0 means it is absent, so
        // the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void init(final Context context) {
        if (context == null) {
            return;
        }
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // A zero baseDensity marks the first call, so the original system values are captured once
        // and the callback is registered only once, however often init runs.
        if (baseDensity == 0) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;
            context.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Only the scaled density is refreshed, so a user font-size change alters
                        // the ratio used below while baseDensity keeps its first value.
                        baseScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        // Example: a 1080 px wide screen gives 1080 / 375 = 2.88, and densityDpi becomes (int)
        // 460.8 = 460.
        float targetDensity = displayMetrics.widthPixels / DESIGN_WIDTH;
        density = targetDensity;
        // Keeps the user's font scaling ratio on top of the new density, e.g. 3.3 / 3.0 * 2.88 =
        // 3.168.
        fontScale = baseScaledDensity / baseDensity * targetDensity;
        densityDpi = (int) (160 * targetDensity);

        ScreenUtil.density = density;
        ScreenUtil.scaledDensity = fontScale;
        ScreenUtil.densityDpi = densityDpi;
    }
}
