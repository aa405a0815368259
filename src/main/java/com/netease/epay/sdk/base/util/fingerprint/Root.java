/*
 * Detects root by probing a fixed list of su paths. The first path that exists gives true, and
 * none gives false; a file the app may not inspect counts as absent.
 */
package com.netease.epay.sdk.base.util.fingerprint;

import java.io.File;

/**
 * Whether the device is rooted: an su binary in one of the usual places.
 */
public class Root {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su"};

    public boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
