/*
 * Sets the status bar background color and picks light or dark status bar text to match it.
 * initStatusBarColor paints the window's status bar on API 23+. On API 35+, for the
 * H5CWebViewActivity class outside fullscreen mode, it also draws a colored overlay view that is
 * cached on the decor view. It then passes the color's darkness to setStatusBarTextDark. That
 * method picks a MIUI, Flyme or standard-flag path by ROM, and on API 35+ also sets the appearance
 * through WindowInsetsController.
 */
package com.netease.epay.sdk.base.util.inbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.OSUtils;
import com.netease.epay.sdk.base.util.UiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏适配工具。
 * 在H5CWebViewActivity中，状态栏背景和状态栏文字都支持自定义控制
 *
 * 状态栏区域分：
 * 1. 状态栏背景
 * 2. 状态栏的文本
 */
public class InnerBarUtils {

    // H5CWebViewActivity状态栏补充View的tag
    private static final int EPAY_SDK_H5C_STATUS_BAR_VIEW = 0x2000000;

    /**
     * 设置状态栏颜色，并根据背景色调整状态栏文字颜色
     *
     * @param activity
     * @param color
     */
    public static void initStatusBarColor(Activity activity, int color) {
        // A null activity returns at once, so neither the background nor the text color is
        // changed.
        if (activity == null) {
            return;
        }
        //android 6.0及以上设置状态栏背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect while the window draws its own system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        // Level 35+ 状态栏适配，通过自定义View实现状态栏背景
        if (Build.VERSION.SDK_INT >= 35) {
            // The match is on the simple class name string, so any other activity, including a
            // subclass with a different name, skips the overlay.
            if (TextUtils.equals(activity.getClass().getSimpleName(), "H5CWebViewActivity")) {
                // 仅H5CWebViewActivity，在非全屏模式下进行状态栏背景适配
                if (TextUtils.isEmpty(BaseData.screenMode) || !BaseData.screenMode.endsWith("_FLAG_FULLSCREEN")) {
                    setStatusBarColorForApi35Plus(activity, activity.getWindow(), color);
                }
            }
        }

        // The text color follows UiUtil.isBlackColor: a color it judges dark is passed as
        // dark=true, which gives light text.
        if (UiUtil.isBlackColor(color)) {
            //状态栏是深色背景，需要将状态栏文字改为白色
            setStatusBarTextDark(activity, true);
        } else {
            //状态栏是浅色背景，需要将状态栏文字改为黑色
            setStatusBarTextDark(activity, false);
        }
    }

    /**
     * 在35+上通过透明度和H5的背景来兼容
     *
     * @param window The window of the current activity.
     * @param color  The statusBarColor.
     */
    private static void setStatusBarColorForApi35Plus(Activity activity, Window window, int color) {
        if (window == null || activity == null) return;
        // The overlay view is stored on the decor view under this tag key, so repeated calls
        // recolor one view instead of stacking new ones.
        Object tag = window.getDecorView().getTag(EPAY_SDK_H5C_STATUS_BAR_VIEW);
        if (tag instanceof View) {
            View statusBarView = (View) tag;
            statusBarView.setBackgroundColor(color);
            // View alpha comes from the color's alpha channel; for example 0x80FFFFFF gives 128 /
            // 255 ≈ 0.50.
            statusBarView.setAlpha(Color.alpha(color) / 255.0f);
        } else {
            View statusBarView = new View(activity);
            statusBarView.setBackgroundColor(color);
            statusBarView.setAlpha(Color.alpha(color) / 255.0f);
            window.getDecorView().setTag(EPAY_SDK_H5C_STATUS_BAR_VIEW, statusBarView);
            // The overlay spans the full width, is as tall as UiUtil.getStatusBarHeight reports,
            // and is non-focusable so it takes no input focus.
            window.addContentView(statusBarView, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, UiUtil.getStatusBarHeight(activity),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.OPAQUE));

            // These layout flags let content extend under the status bar; they are set only when
            // the overlay is first created.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

    }

    /**
     * 小米MIUI 8之后
     * 状态栏文字颜色适配
     */
    public static void setStatusBarDarkModeAfterMiUi8(boolean darkMode, Activity activity) {
        if (darkMode) {
            // The existing flags are read first so that only the light-status-bar bit changes and
            // the other system UI flags are kept.
            int originalFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
            //去掉浅色状态栏标志，状态栏文字变为白色
            originalFlag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(originalFlag);
        } else {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int originalFlag = decorView.getSystemUiVisibility();
            //添加浅色状态栏标志，状态栏文字变为黑色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light-status-bar flag is added only on API 23+; below that the flags are
                // written back unchanged.
                originalFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(originalFlag);
        }
    }

    /**
     * 小米MIUI 9之前
     * 状态栏文字颜色适配
     */
    private static void setStatusBarDarkModeBelowMiUi9(boolean darkMode, Activity activity) {
        // The MIUI window class and its extra-flag method are reached by reflection because they
        // are not part of the public SDK.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // MIUI的深色模式标志表示黑色文字，因此darkMode为false时才设置
            extraFlagField.invoke(activity.getWindow(), !darkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any reflection failure, such as the MIUI class being absent, is reported with this
            // code and swallowed, leaving the status bar unchanged.
            ExceptionUtil.handleException(e, "EP0193");
        }
    }

    /**
     * 6.0以上 状态栏文字变色
     *
     * @param dark 是否是深色背景：是，则变成浅色文字；否，则变成深色文字
     * @param activity activity
     */
    public static void setStatusBarTextDark(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }

        // 6.0以上适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上适配
            //注意，miui算是Android生态中的一个特殊，也需要特殊对待
            if (OSUtils.isMIUI()) {//针对小米手机特殊处理
                // MIUI 8 and later use the standard light-status-bar flag; older MIUI falls back
                // to the reflective extra-flag call.
                if (OSUtils.isMIUI8Later()) {
                    setStatusBarDarkModeAfterMiUi8(dark, activity);
                } else {
                    setStatusBarDarkModeBelowMiUi9(dark, activity);
                }
                //针对魅族手机状态栏文字变色的适配
            } else if (OSUtils.isFlymeOS()) {
                // The Flyme helper takes "use dark icons", the inverse of a dark background, hence
                // !dark.
                FlymeSbColorUtils.setStatusBarDarkIcon(activity, !dark);
            } else {
                //标准android模式下状态栏文字变色的实现方案
                int originalFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
                if (dark) {//若状态栏是深色，则文字变浅色
                    //去掉浅色状态栏标志
                    originalFlag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {//若状态栏是浅色，则文字变深色
                    //添加浅色状态栏标志
                    originalFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                activity.getWindow().getDecorView().setSystemUiVisibility(originalFlag);
            }
        }

        // 35+ 适配
        if (Build.VERSION.SDK_INT >= 35) {
            // On API 35+ the appearance is set through the insets controller as well as the flags;
            // a null controller skips this step.
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                // The mask limits the change to APPEARANCE_LIGHT_STATUS_BARS; passing 0 clears it
                // (light text) and passing the bit sets it (dark text).
                controller.setSystemBarsAppearance(
                        dark ? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }


    }
}
