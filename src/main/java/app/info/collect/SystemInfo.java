/*
 * Fills three JSON objects. The first holds the timezone, display language and auto-rotate
 * setting. The second holds network type, IP address and operator from NetUtil. The third holds
 * boot time, current time, the OS name and build values. Each method catches every exception and
 * returns what it had put so far.
 */
package app.info.collect;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import app.info.Logger;
import app.info.util.NetUtil;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class SystemInfo {


    public static JSONObject getConfigInfo(Context context) {
        JSONObject cfgInfo = new JSONObject();
        try {
            cfgInfo.put("", Calendar.getInstance().getTimeZone().getID());
            cfgInfo.put("", Locale.getDefault().getDisplayLanguage());
            // getInt without a default throws SettingNotFoundException when the setting is absent,
            // which leaves the rotation entry out.
            cfgInfo.put("", String.valueOf(Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation")));
        }catch (Exception e){
            Logger.log("cfgInfo ："+e);
        }
        return cfgInfo;
    }

    public static JSONObject getNetworkInfo(Context context) {
        JSONObject netInfo = new JSONObject();
        try {
            netInfo.put("", NetUtil.getNetworkType(context));
            netInfo.put("", NetUtil.getIpAddress());
            netInfo.put("", NetUtil.getOperator(context));
        }catch (Exception e){
            Logger.log("netInfo ："+e);
        }
        return netInfo;
    }

    public static JSONObject getSystemInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("", getBootTime());
            info.put("", System.currentTimeMillis());
            info.put("", "android");
            // Build.VERSION.SDK is the API level as a string.
            info.put("", Build.VERSION.SDK);
            // Build.TIME is the build timestamp in milliseconds since the epoch.
            info.put("", Build.TIME);
        }catch (Exception e){
            Logger.log(""+e);
        }
        return info;
    }

    /**
     * Wall-clock time of the last boot, in milliseconds.
     */
    private static long getBootTime() {
        // Subtracts time since boot, including deep sleep, from the current time, with nanoseconds
        // divided by 1,000,000 to get milliseconds. For example, a current time of 1,000,000 ms
        // with 400,000 ms elapsed gives 600,000.
        return System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000;
    }
}
