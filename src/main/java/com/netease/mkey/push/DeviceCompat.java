package com.netease.mkey.push;

import android.os.Build;

/**
 * Devices that get the alternate small notification icon.
 */
public class DeviceCompat {
    public static boolean isLegacyDevice() {
        // Matches API 21 exactly, not 21 and above.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) return true;

        if (Build.MODEL.equals("ONEPLUS A5010")) return true;

        return false;
    }

    // The same quirky devices report overlay modes through AppOps that do not match what they enforce.
    public static boolean isAppOpsCheckReliable() {
        return !isLegacyDevice();
    }
}
