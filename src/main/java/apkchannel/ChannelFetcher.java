/*
 * Looks up the string meta-data CHANNEL in the app's own manifest entry, giving null when it is
 * absent.
 */
package apkchannel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the channel the APK was packed for: the application's meta-data CHANNEL.
 */
public class ChannelFetcher {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString also yields null when the value was stored as a number, so a purely
            // numeric channel reads as null.
            return info.metaData != null ? info.metaData.getString("CHANNEL") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
