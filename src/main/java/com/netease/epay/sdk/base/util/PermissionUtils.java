/*
 * Checks runtime permissions through the compat library.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * True only when every permission given is granted.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Stops at the first permission that is not granted; when no permissions are passed the
        // loop never runs and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
