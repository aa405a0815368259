/*
 * Checks at call time whether the CAMERA runtime permission is granted; it never requests the
 * permission.
 */
package com.netease.mkey.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the scanner may use the camera.
 */
public class PermissionUtil {
    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
