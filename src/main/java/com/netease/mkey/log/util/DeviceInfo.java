package com.netease.mkey.log.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.netease.mkey.storage.UdidProvider;

/**
 * Written from its caller (LogHub's middleman): the device and user facts appended to each log line.
 */
public class DeviceInfo {
    public static JsonObject buildInfo(Context context) {
        JsonObject info = new JsonObject();
        info.addProperty("udid", UdidProvider.getDeviceUdid());
        info.addProperty("os", "android");
        info.addProperty("os_version", Build.VERSION.RELEASE);
        info.addProperty("model", Build.MODEL);
        info.addProperty("package", context.getPackageName());
        return info;
    }
}
