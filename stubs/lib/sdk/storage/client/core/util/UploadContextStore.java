/*
 * Stand-in for the object-storage upload SDK (lib.sdk.storage.client), which no registry serves. Its upload
 * hosts are the fixed addresses of app.net.lbs.LbsConfig, which no run here may reach: an upload reports its
 * start and then fails as an unreachable host does. The resume contexts are kept in SharedPreferences.
 */
package lib.sdk.storage.client.core.util;

import android.content.Context;

/** The resume context of each upload, by its key. */
public class UploadContextStore {
    private static final String NAME = "lbs_upload_context";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
