/*
 * Fetches telephony identifiers (device id, IMEI, subscriber id) with one shared pattern: check
 * DeviceIdCache, and on a miss require READ_PHONE_STATE, ask TelephonyManager and cache a
 * non-empty answer. Exceptions from the system call are printed and swallowed, so each getter
 * returns null when the permission is missing, the call fails or nothing is reported. The
 * permission is checked again on every miss, so a later grant takes effect without a restart.
 */
package com.netease.mkey.deviceid;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class PhoneIdProvider {

    public static String getDeviceId2() {
        String deviceId = DeviceIdCache.get("device_id");

        if (TextUtils.isEmpty(deviceId)) {
            int permRes = ContextCompat.checkSelfPermission(DeviceIdCache.getContext(), Manifest.permission.READ_PHONE_STATE);
            if (permRes == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager manager = getTelephonyManager();
                    // A null manager raises NullPointerException here, which the catch turns into
                    // a null result.
                    deviceId = manager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    DeviceIdCache.put("device_id", deviceId);
                }
            }
        }

        return deviceId;
    }

    public static String getImei2() {
        String imei = DeviceIdCache.get("imei");
        if (TextUtils.isEmpty(imei)) {
            int permRes = ContextCompat.checkSelfPermission(DeviceIdCache.getContext(), Manifest.permission.READ_PHONE_STATE);
            // getImei exists only from API 26 (O), so older devices always get null unless a value
            // is already cached.
            if (permRes == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    TelephonyManager manager = getTelephonyManager();
                    imei = manager.getImei();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(imei)) {
                    DeviceIdCache.put("imei", imei);
                }
            }
        }

        return imei;
    }

    public static String getSubscriberId2() {
        String subscriberId = DeviceIdCache.get("subscriber_id");
        if (TextUtils.isEmpty(subscriberId)) {
            int permRes = ContextCompat.checkSelfPermission(DeviceIdCache.getContext(), Manifest.permission.READ_PHONE_STATE);
            if (permRes == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager manager = getTelephonyManager();
                    subscriberId = manager.getSubscriberId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(subscriberId)) {
                    // Kept in memory only (persistent false), so after a restart the subscriber id
                    // is read from the system again rather than from the preferences file.
                    DeviceIdCache.putValue("subscriber_id", subscriberId, false);
                }
            }
        }

        return subscriberId;
    }

    private static TelephonyManager getTelephonyManager() throws Exception {
        return (TelephonyManager) DeviceIdCache.getContext().getSystemService(Service.TELEPHONY_SERVICE);
    }
}
