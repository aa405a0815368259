/*
 * Identifies the device's system build by reading system properties through reflection and by
 * checking the build display string.
 */
package com.netease.epay.sdk.base.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system the device runs (its status bar needs its own calls).
 */
public class OSUtils {

    private static String prop(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure and
            // any unset key give an empty string.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(prop("ro.miui.ui.version.name"));
    }

    /**
     * MIUI 8 or later ("V8", "V9"...).
     */
    public static boolean isMIUI8Later() {
        String name = prop("ro.miui.ui.version.name");
        try {
            // Strips the leading V and compares the number, so "V12" gives 12 and true. An empty
            // name fails startsWith and "V8.5" fails parseInt, and both give false.
            return name.startsWith("V") && Integer.parseInt(name.substring(1)) >= 8;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFlymeOS() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
