// Stand-in for the SenseTime brick's license and model files (an outside engine no registry serves).
// The engine stand-in loads no license or model, so the check finds nothing missing and no paths are set.
package com.netease.epay.brick.stface.util;

import android.content.Context;

public class LicenseUtil {
    public static String livenessLicPath;
    public static String alignModelPath;
    public static String detectModelPath;
    public static String livenessModelPath;

    public static boolean checkLivenessFiles(Context context) {
        return true;
    }

    public static boolean hasLicenseFile() {
        return livenessLicPath != null;
    }
}
