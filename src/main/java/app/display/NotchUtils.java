/*
 * Finds out whether the screen has a notch or cutout and how tall it is, first through
 * manufacturer-specific checks and then through standard display cutout data. `getNotchHeight`
 * tries OPPO, vivo, Huawei and Xiaomi checks in that order, and the first match decides.
 * `getNotchHeightForView` falls back to the cutout reported by a view's root window insets when
 * those checks give 0. Vendor APIs are reached through reflection, so on other devices the lookup
 * throws, the exception is caught, and the result is false or 0.
 */
package app.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

import app.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NotchUtils {


    /**
     * Computed once when the class loads, so later changes to ScreenUtil's density values do not
     * change it.
     */
    public static final int defaultNotchHeight = ScreenUtil.dpToPx(27);

    static {
        ScreenUtil.dpToPx(24);
    }

    public static int getNotchHeight(Context context) {
        // Stays 0 when no vendor matches or a check throws. The OPPO branch returns a fixed 80
        // with no conversion.
        int notchHeight = 0;
        try {
            if (isOppoNotch(context)) {
                notchHeight = 80;
            } else if (isVivoNotch(context)) {
               notchHeight = defaultNotchHeight;
            } else if (hasHuaweiNotch(context)) {
               notchHeight = getHuaweiNotchHeight(context);
            } else if (isXiaomiNotch(context)) {
               notchHeight = getNotchDimenHeight(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notchHeight;
    }

    public static int getNotchHeightForView(Context context, View view) {
        try {
            int notchHeight = getNotchHeight(context);
            // The reflective cutout read runs only if the vendor checks gave 0 and the framework
            // config declares a built-in cutout.
            if (notchHeight == 0 && hasBuiltInDisplayCutout(context)) {
                notchHeight = getDisplayCutoutHeight(view);
            }
            // The last fallback uses the public DisplayCutout API on API 28 and later, and reads
            // only the top safe inset.
            if (Build.VERSION.SDK_INT >= 28 && notchHeight == 0 && view != null
                    && view.getRootWindowInsets() != null
                    && view.getRootWindowInsets().getDisplayCutout() != null) {
                notchHeight = view.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
            }
            return notchHeight;
        } catch (Exception e) {
            // Any failure yields 0 rather than a partial height.
            return 0;
        }
    }


    public static boolean isOppoNotch(Context context) {
        boolean isOppoPhone = false;
        try {
            String deviceManufacturer = Build.MANUFACTURER;
            isOppoPhone = !TextUtils.isEmpty(deviceManufacturer)
                    && deviceManufacturer.equalsIgnoreCase("OPPO");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system feature is queried only when the manufacturer matched, because &&
        // short-circuits.
        return isOppoPhone && context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isVivoNotch(Context context) {
        boolean notch = false;
        try {
            String deviceManufacturer = Build.MANUFACTURER;
            boolean isVivoPhone = !TextUtils.isEmpty(deviceManufacturer)
                    && deviceManufacturer.equalsIgnoreCase("vivo");
            // The vivo FtFeature class is loaded by name and the flag value is passed as is. On
            // devices without it, loadClass throws and notch stays false.
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            boolean isFeatureSupport = (boolean) FtFeature.getMethod("isFeatureSupport", int.class)
                    .invoke(FtFeature, 0x00000020);
            notch = isVivoPhone && isFeatureSupport;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return notch;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean hasNotch = false;
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil");
            hasNotch = (boolean) HwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(
                    HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return hasNotch;
        }
    }

    public static int getDisplayCutoutHeight(View view) {
        try {
            // If the insets report no cutout, displayCutout is null and the getClass call below
            // throws into the catch, which returns 0. The same happens where getDisplayCutout does
            // not exist.
            if (Build.VERSION.SDK_INT < 23 || view == null || view.getRootWindowInsets() == null) {
                return 0;
            }
            WindowInsets windowInsets = view.getRootWindowInsets();
            Object displayCutout = WindowInsets.class.getDeclaredMethod("getDisplayCutout").invoke(windowInsets);
            Rect mBounds = new Rect();
            List<Rect> mReflectBoundsArr = new ArrayList<>();
            Class aClass = displayCutout.getClass();
            int top = (int) aClass.getDeclaredMethod("getSafeInsetTop").invoke(displayCutout);
            int bottom = (int) aClass.getDeclaredMethod("getSafeInsetBottom").invoke(displayCutout);
            int left = (int) aClass.getDeclaredMethod("getSafeInsetLeft").invoke(displayCutout);
            int right = (int) aClass.getDeclaredMethod("getSafeInsetRight").invoke(displayCutout);
            mBounds.set(left, top, right, bottom);
            List<Rect> rectList = (List<Rect>) aClass.getDeclaredMethod("getBoundingRects").invoke(displayCutout);
            mReflectBoundsArr.addAll(rectList);
            // Returns the first nonzero inset in the order top, bottom, left, right. For example,
            // a landscape cutout with top 0 and left 90 returns 90.
            if (top != 0) {
                return top;
            }
            if (bottom != 0) {
                return bottom;
            }
            if (left != 0) {
                return left;
            }
            if (right != 0) {
                return right;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean hasBuiltInDisplayCutout(Context context) {
        try {
            Resources resources = context.getResources();
            // Only the presence of a non-empty framework cutout spec string counts here; its
            // content is not parsed.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout",
                    "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            return spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getNotchDimenHeight(Context context) {
        int notchHeight = 0;
        try {
            // Prefers the framework's notch_height dimen in pixels, and falls back to the status
            // bar height when that is missing or 0.
            final int resourceId = context.getResources().getIdentifier("notch_height",
                    "dimen", "android");
            if (resourceId > 0) {
                notchHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            if (notchHeight == 0) {
                int statId = context.getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                if (statId > 0) {
                    notchHeight = context.getResources().getDimensionPixelSize(statId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notchHeight;
    }

    public static boolean isXiaomiNotch(Context context) {
        boolean isXiaomiNotch = false;
        try {
            String deviceManufacturer = Build.MANUFACTURER;
            boolean isXiaomiPhone = !TextUtils.isEmpty(deviceManufacturer)
                    && deviceManufacturer.equalsIgnoreCase("Xiaomi");
            // The MIUI property must equal exactly 1. A missing property reads as the default 0,
            // so the result is false.
            isXiaomiNotch = isXiaomiPhone && getSystemPropertyInt("ro.miui.notch", context) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return isXiaomiNotch;
        }
    }

    public static int getSystemPropertyInt(String key, Context context) {
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            // Calls the hidden SystemProperties.getInt with default 0, so a missing key and a
            // failed reflective call both give 0.
            return ((int) SystemProperties.getMethod("getInt", String.class, int.class).invoke(
                    SystemProperties, new String(key), new Integer(0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int[] getHuaweiNotchSize(Context context) {
        // This default of {0, 0} is returned when the Huawei class is absent or the call fails.
        int[] notchSize = new int[]{0, 0};
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil");
            notchSize = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(
                    HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return notchSize;
        }
    }

    public static int getHuaweiNotchHeight(Context context) {
        try {
            int[] huaweiNotchSize = getHuaweiNotchSize(context);
            // Index 1 is taken as the height. A null or wrongly sized array gives 0.
            if (huaweiNotchSize != null && huaweiNotchSize.length == 2) {
                return huaweiNotchSize[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
