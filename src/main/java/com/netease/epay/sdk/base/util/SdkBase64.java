/*
 * Produces Base64 text on a single line, with no line breaks, through the platform encoder; null
 * input gives null.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

public class SdkBase64 {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data, int length) {
        // Encodes only the first length bytes, starting at offset 0.
        return data == null ? null : Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
    }
}
