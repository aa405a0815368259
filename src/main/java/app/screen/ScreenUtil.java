/*
 * Caches screen metrics in static fields for use without a Context. init reads the application
 * context's display metrics into screenWidth and screenHeight, stores the application context,
 * fixes aspectRatio on its first run, queries bar heights and navigation-bar presence, and
 * initialises DensityUtils; the dp helper and getScreenWidth rely on that prior call, with
 * getScreenWidth triggering it lazily.
 */
package app.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import app.display.DensityUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static double aspectRatio;
    public static float density;
    public static float scaledDensity;
    public static int densityDpi;
    private static Context appContext;

    @Deprecated
    public static int dpToPx(final float dp) {
        // Depends on appContext set by init; before init it passes null to DensityUtils.
        return DensityUtils.dpToPx(appContext,dp);
    }

    @Deprecated
    public static int getScreenWidth(Context context){
        // init is run when appContext has not been set yet, so the width is available on the
        // first call.
        if(appContext == null){
            init(context);
        }

        return screenWidth;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's navigation_bar_height dimension by name; if the resource does
        // not exist the identifier is 0 and the height stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }

        return height;
    }

    private static int getStatusBarHeight(Context context) {
        int height = 0;

        try {
            // Reads the status bar height resource id through reflection on the internal R$dimen
            // class; any reflection failure is caught and leaves the height at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();

            Field field = clazz.getField("status_bar_height");

            int resourceId = (Integer) field.get(object);
            Resources resources = context.getResources();
            height = resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Falls back to 25dp converted to pixels by DensityUtils when the lookup fails or yields
        // 0.
        if(height==0) height = DensityUtils.dpToPx(context,25);

        return height;
    }

    private static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            // Only when the platform defines config_showNavigationBar is the emulator property
            // qemu.hw.mainkeys consulted; '0' means a navigation bar, '1' means none, and any
            // other value, including the empty default after a reflection failure, leaves the
            // result false.
            if (id != 0) {
                String qemu_hw_mainkeys = "";
                try {
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method m_get = SystemProperties.getDeclaredMethod("get", new Class[]{String.class});
                    m_get.setAccessible(true);
                    qemu_hw_mainkeys = (String) m_get.invoke(null, "qemu.hw.mainkeys");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ("1".equals(qemu_hw_mainkeys)) {
                    hasNavigationBar = false;
                } else if ("0".equals(qemu_hw_mainkeys)) {
                    hasNavigationBar = true;
                }
            }
        }

        return hasNavigationBar;
    }

    public static void init(Context context) {
        if(context == null) return;

        // The application context is kept so the static reference does not pin an Activity.
        appContext = context.getApplicationContext();

        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        int orientation = configuration.orientation;

        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        int minDimension = Math.min(screenHeight,screenWidth);
        int maxDimension = Math.max(screenHeight,screenWidth);


        float density = metrics.density;// 屏幕密度（0.75 / 1.0 / 1.5）
        float scaledDensity = metrics.scaledDensity;
        float dpiX = metrics.xdpi;
        float dpiY = metrics.ydpi;
        int densityDpi = metrics.densityDpi;// 屏幕密度DPI（120 / 160 / 240）

        //获取状态栏高度
        int statusHeight = getStatusBarHeight(context);
        int bottomBarHeight = getNavigationBarHeight(context);

        // Computed only while still zero, so later init calls, for example after rotation, keep
        // the first ratio; with 1080x1920 pixels it is 1920/1080 ≈ 1.78, while a landscape first
        // call would give about 0.56.
        if(aspectRatio == 0 ){
            aspectRatio = screenHeight*1.0/screenWidth;
        }

        boolean flag1 = hasNavigationBar(context);

        //初始化DensityUtils
        DensityUtils.init(context);

    }
}
