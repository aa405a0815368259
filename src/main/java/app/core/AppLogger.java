/*
 * Configures LogHelper with the cached external-storage path, at DEBUG level when debug is true
 * and WARN otherwise.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import app.storage.ExternalStorage;
import app.log2.LogHelper;

public class AppLogger {

    public static final void logWithLevel(Context context, boolean debug, String configKey) {
        int level = (debug ? Log.DEBUG : Log.WARN);
        String cachedPath = ExternalStorage.CachedPath.getCachedPath();
        LogHelper.configure(cachedPath, level);
    }
}
