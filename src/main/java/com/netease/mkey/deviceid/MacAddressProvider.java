/*
 * Looks up the Wi-Fi MAC address, serving it from DeviceIdCache when present. On a miss it needs
 * ACCESS_WIFI_STATE, reads WifiManager's connection info and swallows any failure.
 */
package com.netease.mkey.deviceid;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class MacAddressProvider {

    public static String getMacAddress() {
        String mac = DeviceIdCache.get("mac_address");
        if (TextUtils.isEmpty(mac)) {
            // Without the permission the system lookup is skipped and the fallback below is used.
            int permRes = ContextCompat.checkSelfPermission(DeviceIdCache.getContext(), Manifest.permission.ACCESS_WIFI_STATE);
            if (permRes == PackageManager.PERMISSION_GRANTED) {
                try {
                    WifiManager wifi = (WifiManager) DeviceIdCache.getContext().getApplicationContext().getSystemService(Service.WIFI_SERVICE);
                    if (wifi != null) {
                        WifiInfo winfo = wifi.getConnectionInfo();
                        if (winfo != null) {
                            mac = winfo.getMacAddress();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The fixed fallback is returned but never cached, so every later call retries the
            // system lookup; only a real non-empty address is persisted.
            if (TextUtils.isEmpty(mac)) {
                // default value
                mac = "02:00:00:00:00:00";
            } else {
                DeviceIdCache.put("mac_address", mac);
            }
        }
        return mac;
    }
}
