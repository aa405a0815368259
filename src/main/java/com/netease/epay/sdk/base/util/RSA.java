/*
 * Encrypts short texts with a public key before they are sent; failures are reported through
 * ExceptionUtil with a code and give null.
 */
package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.crypto.Base64Wrapper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a text with the server's public key (base64 X.509), giving base64; null when it cannot.
 */
public class RSA {

    public static String encode(String publicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Wrapper.decode(publicKey)));
            // PKCS#1 v1.5 padding caps the UTF-8 plaintext at the key length in bytes minus 11,
            // which is 245 bytes for a 2048-bit key; longer input throws and the method returns
            // null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64Wrapper.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0161");
            return null;
        }
    }
}
