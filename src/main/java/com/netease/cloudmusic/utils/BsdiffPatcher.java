package com.netease.cloudmusic.utils;

import android.content.Context;

import jni.lib.loader.NativeLibLoader;

/**
 * Class to apply bsdiff with c implement
 *
 */
public class BsdiffPatcher {

    /**
     * Process-wide flag so the native library is loaded at most once across all instances; it is
     * set before the load call, so a failed load is not retried.
     */
    private static volatile boolean libraryLoaded;

    public BsdiffPatcher(Context context) {
        if (!libraryLoaded) {
            libraryLoaded = true;
            NativeLibLoader.load(context, "patcher");
        }
    }
    /**
     *@return patch result  if return newPath, build new apk success else fail
     * */
    public String applyPatch(String oldApkPath, String patchPath, String newApkPath) {
        // Returns newApkPath only when the native patch reports success; callers must treat null
        // as failure.
        if (nativeApplyPatch(oldApkPath, patchPath, newApkPath)) {
            return newApkPath;
        } else {
            return null;
        }
    }
    
    private native boolean nativeApplyPatch(String oldPath, String patchPath, String newPath);
}
