/*
 * Java entry points for the native sdk-scrty-chnnl library; every method is a static native
 * implemented there. The static block runs once, when the class is first initialized. It registers
 * Bouncy Castle as a JCA provider and loads the library, so a failure in either step shows up at
 * the first use of any method.
 */
package com.netease.epay.sdk.security.channel;

import androidx.annotation.Keep;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

@Keep
public class SecurityChannel {

    static {
        Security.insertProviderAt(new BouncyCastleProvider(), 0);
        System.loadLibrary("sdk-scrty-chnnl");
    }

    public native static void init(String config, int env);

    public native static byte[] encrypt(byte[] data, String keyId, long auth, String secretKey, byte[] symmetricKey);

    public native static byte[] decrypt(byte[] data, String respSecretKey, long auth, String secretKey, String reqSecretKey, byte[] symmetricKey);

    public native static String getN();

    public native static long getT();

    public native static byte[] reqSig(byte[] requestSigned, String keyId, long auth, String secretKey, String symmetricKey);

    public native static byte[] genSymmetricEncryptKey();

    public native static byte[] asymmetricEncrypt(byte[] symmetricKey);

    public native static byte[] respSig(byte[] sigInput, String respSecretKey, long auth, String nonce, String signInput, String reqSecretKey);
}
