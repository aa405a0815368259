/*
 * Builds a JSON object that describes the running app: package name, signing-certificate digest,
 * version name, first-install and last-update times, and the configured appId. Each helper queries
 * the PackageManager for its own package and returns 0 or null instead of throwing, so one failed
 * lookup leaves the other entries in place. At the top level only a JSONException from put is
 * caught.
 */
package app.info.collect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.info.Config;
import app.info.Logger;
import app.info.util.HexUtil;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    public static JSONObject getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("", context.getPackageName());
            info.put("", getSignatureDigest(context));
            info.put("", getVersionName(context));
            info.put("", getFirstInstallTime(context));
            info.put("", getLastUpdateTime(context));
            // getOptions never returns null, so this reads a null appId when no options were set
            // instead of throwing.
            info.put("", Config.getOptions().appId);
        } catch (JSONException e) {
            Logger.log("appInfo ：" + e);
        }
        return info;
    }

    private static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
        private static String getSignatureDigest(Context context) {
        String sigDigest = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is digested. A missing or empty signatures array throws, is
            // caught below, and yields a null digest.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("");
            md.update(cert);
            // The digest bytes are turned into a hex string before they are returned.
            sigDigest = HexUtil.toHex(md.digest());
            md.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sigDigest;
    }


    /**
     * Returns 0 when the package lookup throws, the same as getFirstInstallTime.
     */
    private static long getLastUpdateTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String getVersionName(Context context) {
        // A null context gives a null version name instead of a NullPointerException.
        if (context == null)
            return null;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = null;
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }

        return versionName;
    }
}
