/*
 * Tracks whether shared external storage is readable or writable and resolves app-specific
 * external directories from it. register installs a receiver for media mount and removal events
 * and refreshes at once; each refresh re-queries the state and then re-resolves every directory,
 * so paths follow storage being inserted or removed. Unavailable storage yields null paths.
 * StoragePaths instead builds internal paths from AppDirectories.dataDir.
 */
package com.netease.mkey.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public final class ExternalStorage {

    /**
     * Starts unavailable, so every directory lookup returns null until register has run at least
     * once.
     */
    private static StorageState state = StorageState.unavailable;

    private static IntentFilter createMediaFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        return filter;
    }

    private static String getDataDir(Context context) {
        return AppDirectories.dataDir;
    }

    /**
     * Takes the first non-null entry from getExternalFilesDirs, whose entries can be null for
     * volumes that are not mounted. Returns null when storage is unavailable or no entry
     * qualifies.
     */
    private static String getExternalDir(Context context, String type) {
        if (!isAvailable(false))
            return null;

        String result = null;
        File[] dirs = ContextCompat.getExternalFilesDirs(context, type);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null) {
                    result = dir.getAbsolutePath();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Mounted gives writable, mounted read-only gives readable, and any other value, such as
     * removed or shared, gives unavailable.
     */
    private static StorageState queryStorageState() {
        StorageState result = StorageState.unavailable;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = StorageState.writable;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = StorageState.readable;
        } else {
            result = StorageState.unavailable;
        }
        return result;
    }

    public static final void register(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh(context);
            }
        };
        context.registerReceiver(receiver, createMediaFilter());
        // Sets the initial state now instead of waiting for the next media broadcast.
        refresh(context);
    }

    /**
     * Writing needs the writable state; reading accepts readable or writable. Read-only media, for
     * example, passes isAvailable(false) but fails isAvailable(true).
     */
    private static boolean isAvailable(boolean forWriting) {
        if (forWriting) {
            if (state != StorageState.writable) {
                return false;
            }
        } else if (state == StorageState.unavailable) {
            return false;
        }
        return true;
    }

    private static void refresh(Context context) {
        // State is updated first because getExternalDir checks it through isAvailable before
        // resolving any path.
        state = queryStorageState();

        LogDirectory.initLogDir(context);
        ThumbDirectory.initThumbDir(context);
        ApkDirectory.initApkDir(context);
        MovieDirectory.initMovieDir(context);
    }

    private enum StorageState {
        unavailable,
        readable,
        writable
    }

    public static final class LogDirectory {
        private static String logDir;

        private static String resolveLogDir(boolean forWriting) {
            // Even when logDir is set, read-only media makes this return null because getLogDir
            // asks for writing.
            return (logDir == null || !isAvailable(forWriting)) ? null : logDir;
        }

        public static String getLogDir() {
            return resolveLogDir(true);
        }

        private static void initLogDir(Context context) {
            logDir = getExternalDir(context, "log");
        }
    }

    public static final class ThumbDirectory {
        private static void initThumbDir(Context context) {
            getExternalDir(context, "thumb");
        }
    }

    public static final class ApkDirectory {
        private static void initApkDir(Context context) {
            getExternalDir(context, "apk");
        }
    }


    public static final class MovieDirectory {
        private static void initMovieDir(Context context) {
            getExternalDir(context, "movie");
        }
    }

    public static final class StoragePaths {

        /**
         * Relies on AppDirectories.init having set dataDir; the context argument plays no part in
         * the lookup.
         */
        public static String getFile(Context context, String name) {
            return new File(getDataDir(context), name).getAbsolutePath();
        }
    }

}
