/*
 * Returns the ANDROID_ID secure setting, serving it from DeviceIdCache when present and querying
 * Settings.Secure only on a miss, then storing the answer in memory and preferences.
 */
package com.netease.mkey.deviceid;

import android.provider.Settings;
import android.text.TextUtils;

public class AndroidIdProvider {

    public static String getAndroidId() {
        String android_id = DeviceIdCache.get("android_id");
        if (TextUtils.isEmpty(android_id)) {
            android_id = Settings.Secure.getString(DeviceIdCache.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            DeviceIdCache.put("android_id", android_id);
        }
        return android_id;
    }
}
