/*
 * Resolves the app's private data and cache directory paths once into public static fields that
 * other storage code reads, such as ExternalStorage.StoragePaths. Each path falls back to one
 * built from the package name when the Context gives nothing. Any exception is printed and
 * swallowed, which can leave the fields null or only partly set.
 */
package com.netease.mkey.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public final class AppDirectories {
    /**
     * Both stay null until init runs, so init must be called before anything that reads them.
     */
    public static String cacheDir = null;
    public static String dataDir = null;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void init(Context context, String packageName) {
        String libDir;
        try {
            dataDir = context.getApplicationInfo().dataDir;
            if (TextUtils.isEmpty(dataDir)) {
                dataDir = "/data/data/" + packageName;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                libDir = context.getApplicationInfo().nativeLibraryDir;
            } else {
                try {
                    libDir = context.getApplicationInfo().dataDir + "/lib";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (context.getCacheDir() == null) {
                // mkdir creates only the last path segment, so the parent data directory must
                // already exist for this to succeed.
                cacheDir = "/data/data/" + packageName + "/cache";
                File cacheDirFile = new File(cacheDir);
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdir();
                }
            } else {
                cacheDir = context.getCacheDir().getAbsolutePath();
            }

            // getDir creates the private directories if they are missing
            context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            context.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath();
            context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
