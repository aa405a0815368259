/*
 * Thin Base64 helpers: decode uses DEFAULT flags, encode emits one unwrapped line, and both pass
 * null through as null.
 */
package com.netease.epay.sdk.base.crypto;

import android.util.Base64;

public class Base64Wrapper {

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
