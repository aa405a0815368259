/*
 * Gathers device facts and caches them in static fields: a hashed device key, an Android id, the
 * app version, network, SIM and screen details, and the user record that DataLoadTask stores. init
 * is meant to run early with a context. It fills the key cache, the device id and the version
 * fields, so later calls to getKey, getDeviceId and the version getters return those cached
 * values. The hardware id falls back to a MAC-like string derived from the key when the real
 * address is unavailable.
 */
package com.netease.mkey.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.netease.mkey.deviceid.MacAddressProvider;
import com.netease.mkey.deviceid.PhoneIdProvider;
import com.netease.mkey.storage.UdidProvider;
import com.netease.mkey.widget.CommonUtils;

public class DeviceInfo {
    /**
     * Filled by collectNetworkInfo; a field stays null when its service is missing, the permission
     * is denied or the SIM is not ready.
     */
    public static final class DeviceDetails {
        public Integer networkType, networkSubtype;
        public String key;
        public DisplayMetrics displayMetrics;
        public String simOperator;
        public Integer phoneType;
    }

    /**
     * Written by DataLoadTask after a successful fetch; null until then.
     */
    public static DataStructure.CredentialStore userInfo;
    /**
     * -1 means the version has not been loaded; init skips its work once this changes.
     */
    private static int versionCode = -1;
    private static String versionName;


    private static String deviceId;

    /**
     * Set on the first buildKey call and returned unchanged afterward, so later contexts or
     * changed ids have no effect.
     */
    private static String cachedKey = null;

    public static String getKey() {
        // Passes no context, so it depends on init having filled the cache; on a cold cache with
        // no phone ids, the Android id lookup would receive a null context.
        return DeviceInfo.buildKey(null);
    }

    public static String buildKey(Context context) {
        if (cachedKey != null) return cachedKey;
        // This local shadows the static deviceId field, so buildKey never sets that field.
        String deviceId = null;
        String subscriberId = null;
        try {
            deviceId = PhoneIdProvider.getDeviceId2();
        } catch (SecurityException e) {
            // empty
        }
        try {
            subscriberId = PhoneIdProvider.getSubscriberId2();
        } catch (SecurityException e) {
            // empty
        }
        // An id made only of zeros, such as 000000000000000, is treated as absent.
        if (deviceId != null && deviceId.replace("0", "").equals("")) {
            deviceId = null;
        }
        if (subscriberId != null && subscriberId.replace("0", "").equals("")) {
            subscriberId = null;
        }

        // With a device id, the key is the hex MD5 of that id plus a fixed suffix. Otherwise, with
        // a subscriber id, it is the hex MD5 of a fixed prefix joined with both ids. With neither,
        // it hashes the prefix, two null parts and the Android id.
        if (deviceId != null) {
            cachedKey = CommonUtils.bytesToHex(CommonUtils.md5Digest(deviceId + "http://otp.example/"));
        } else if (deviceId != null || subscriberId != null) {
            cachedKey = CommonUtils.bytesToHex(CommonUtils.md5Digest("http://otp.example/:" +
                    deviceId + ":" + subscriberId));
        } else {
            cachedKey = CommonUtils.bytesToHex(CommonUtils.md5Digest("http://otp.example/:null:null:" +
                    UdidProvider.getAndroidId(context)));
        }

        return cachedKey;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads the Android id lazily, once; getDeviceId returns null until this method or init has
     * run.
     */
    public static String fetchDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = UdidProvider.getAndroidId(context);
        }
        return deviceId;
    }

    public static String toMacAddress(String key) {
        // Pairs the first 12 hex characters of the MD5 of key plus "Mac"; a digest starting
        // a1b2c3d4e5f6 becomes a1:b2:c3:d4:e5:f6.
        String mac = CommonUtils.bytesToHex(CommonUtils.md5DigestOfBytes((key + "Mac").getBytes()));
        return mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" +
                mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":" +
                mac.substring(8, 10) + ":" + mac.substring(10, 12);
    }

    public static String getHardwareId(Context context) {
        String macAddress = null;
        try {
            macAddress = MacAddressProvider.getMacAddress();
        } catch (SecurityException e) {
            // empty
        }
        // A null or empty address, or a denied permission, falls back to the key-derived MAC.
        if (macAddress != null && !macAddress.equals("")) {
            return macAddress;
        }
        return toMacAddress(DeviceInfo.getKey());
    }

    public static DeviceDetails collectNetworkInfo(Context context) {
        DeviceDetails details = new DeviceDetails();

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            try {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                // Network type and subtype are set only when there is an active network.
                if (networkInfo != null) {
                    details.networkType = networkInfo.getType();
                    details.networkSubtype = networkInfo.getSubtype();
                }
            } catch (SecurityException e) {
                // empty
            }
        }
        details.displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(details.displayMetrics);
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // The operator is read only for a ready SIM; the phone type is read whatever the
                // SIM state.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    details.simOperator = tm.getSimOperator();
                }
                details.phoneType = tm.getPhoneType();
            } catch (SecurityException e) {
                // empty
            }
        }
        details.key = getKey();
        return details;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // The shorter side comes first, so a 1080 by 1920 portrait screen and a 1920 by 1080
        // landscape one both give 1080x1920.
        if (metrics.widthPixels < metrics.heightPixels) {
            return metrics.widthPixels + "x" + metrics.heightPixels;
        } else {
            return metrics.heightPixels + "x" + metrics.widthPixels;
        }
    }

    /**
     * The device and user facts LogHub's middleman appends to each log line.
     */
    public static JsonObject buildInfo(Context context) {
        JsonObject info = new JsonObject();
        info.addProperty("udid", UdidProvider.getDeviceUdid());
        info.addProperty("os", "android");
        info.addProperty("os_version", Build.VERSION.RELEASE);
        info.addProperty("model", Build.MODEL);
        info.addProperty("package", context.getPackageName());
        return info;
    }

    public static final int getVersionCode() {
        return versionCode;
    }

    public static final String getVersionName() {
        return versionName;
    }

    public static void init(Context context) {
        // This runs once per process. A known version code means init already ran, including the
        // version lookup.
        if (versionCode != -1) return;
        // buildKey runs here with a context so that later getKey calls without a context find the
        // key cached.
        buildKey(context);
        fetchDeviceId(context);
        try {
            PackageManager pm = context.getPackageManager();
            // If the package lookup fails, versionCode stays -1, so the next init call does all
            // its work again.
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
    }
}
