package com.netease.epaysdk.utils;

import android.content.Context;

import app.support.nativelib.LibraryLoader;

/**
 * Java interface class for the bspatch native library.
 */

public class BsdiffPatcher {
    /**
     * Returns true only when the native side wrote the patched file to new_filename.
     */
    private native boolean nativeApplyPatch(String old_filename, String patch_filename, String new_filename);
    private static volatile boolean loaded = false;

    public BsdiffPatcher(Context context) {
        if (!loaded) {
            // The flag is set before loading, so a later instance never retries even if this load
            // throws.
            loaded = true;
            LibraryLoader.loadLibrary(context, "epaysdkbspatcher");
        }
    }
    /*
     * Calls the native patch application code. Returns the new path on success, null otherwise.
     */
    public String applyPatch(String oldPath, String patchPath, String newPath) {
        // A failed native patch is reported as null, never as an exception.
        return nativeApplyPatch(oldPath, patchPath, newPath) ? newPath : null;
    }
}
