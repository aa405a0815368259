/*
 * Encrypts a string's UTF-8 bytes under a key derived from a key string and returns the raw
 * ciphertext. Null input, or any failure in the cipher, gives null; failures are reported first
 * with their own code.
 */
package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of a text with a key text, for the sensitive fields the SDK sends.
 */
public class AES {
    public static byte[] encode(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
            // PKCS5 padding adds 1 to 16 bytes. Example: a 5-byte text gives 16 bytes of
            // ciphertext, and a 16-byte text gives 32.
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0182");
            return null;
        }
    }

    private static byte[] keyBytes(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // The key's UTF-8 length picks the AES size: 32 or more bytes give a 32-byte key, 24 to 31
        // give 24, and fewer give 16. Example: a 40-byte key is cut to 32, a 20-byte key to 16,
        // and a 10-byte key fills the first 10 of 16 bytes while the other 6 keep their initial
        // value.
        int length = raw.length >= 32 ? 32 : raw.length >= 24 ? 24 : 16;
        byte[] out = new byte[length];
        System.arraycopy(raw, 0, out, 0, Math.min(raw.length, length));
        return out;
    }
}
