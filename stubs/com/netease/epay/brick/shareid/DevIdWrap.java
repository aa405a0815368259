// Stand-in for the payment SDK's shared device id library (com.netease.epay.brick.shareid), which no
// registry serves: the device id is a random id kept in the app's preferences, given as its MD5.
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.UUID;

public class DevIdWrap {
    public static String getUuidMd5V2(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("epay_shareid", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return id;
        }
    }
}
