/*
 * Builds per-purpose subdirectory paths under the app's files or cache area, choosing external
 * storage when usable and the internal directory otherwise. Each getter creates the folder on
 * demand and returns its absolute path with a trailing slash, so callers can append file names
 * directly.
 */
package com.netease.mkey.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mkey.init.AppHolder;

import java.io.File;

public class FileDirectories {
    /**
     * Non-removable external storage counts as usable even when it is not reported as mounted.
     */
    private static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
    }

    /**
     * Example: name "crash" with usable external storage gives the external files dir plus
     * "/crash/", and an empty name becomes "temp". getExternalFilesDir can still return null, so
     * the internal files dir is the last resort.
     */
    public static String getFilesSubDir(Context context, String name) {
        // dir
        if (TextUtils.isEmpty(name)) {
            name = "temp";
        }
        File filesDir;
        if (isStorageAvailable()) {
            filesDir = context.getExternalFilesDir(null);
        } else {
            filesDir = null;
        }
        if (filesDir == null) {
            filesDir = context.getFilesDir();
        }
        File file = new File(filesDir.getPath() + "/" + name);
        if (!file.exists()) {
            file.mkdirs();
        }

        // path
        return file.getAbsolutePath() + "/";
    }

    public static String getCrashDir() {
        return getFilesSubDir(AppHolder.getAppContext(), "crash");
    }

    public static String getDebugDir() {
        return getFilesSubDir(AppHolder.getAppContext(), "debug");
    }

    public static String getSubDir(Context context, String name) {
        // dir
        if (TextUtils.isEmpty(name)) {
            name = "temp";
        }
        File cacheDir;
        // Checking getExternalCacheDir for null keeps cacheDir from being null on the external
        // branch; the internal cache dir is used otherwise.
        if (isStorageAvailable() && context.getExternalCacheDir() != null) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        File file = new File(cacheDir.getPath() + "/" + name);
        if (!file.exists()) {
            file.mkdirs();
        }

        // path
        return file.getAbsolutePath() + "/";
    }

    public static String getDownloadsDir() {
        return getSubDir(AppHolder.getAppContext(), "downloads");
    }

    public static String getPhotoDir() {
        return getSubDir(AppHolder.getAppContext(), "photo");
    }

    public static String getVideoDir() {
        return getSubDir(AppHolder.getAppContext(), "video");
    }
}
