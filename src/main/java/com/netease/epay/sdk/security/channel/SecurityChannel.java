package com.netease.epay.sdk.security.channel;

import androidx.annotation.Keep;

import i.b.d.a.a_2;

import java.security.Security;

/**
 * Kept because its static native methods are bound by name from the native library.
 */
@Keep
public class SecurityChannel {

    static {
        // The provider is put at position 0 and the library loaded once, on first use of the
        // class, before any native call can run.
        Security.insertProviderAt(new a_2(), 0);
        System.loadLibrary("sdk-scrty-chnnl");
    }

    public native static void init(String config);

    public native static byte[] encrypt(byte[] data, String keyId, long auth, String secretKey);

    public native static byte[] decrypt(byte[] data, String respSecretKey, long auth, String secretKey, String reqSecretKey);

    public native static String getN();

    public native static long getT();

    public native static byte[] reqSig(byte[] requestSigned, String keyId, long auth, String secretKey);

    public native static byte[] respSig(byte[] sigInput, String respSecretKey, long auth, String nonce, String signInput, String reqSecretKey);
}
