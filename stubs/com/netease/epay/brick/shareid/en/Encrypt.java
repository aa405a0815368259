// Stand-in for the encryption helper of the payment SDK's shared device id library
// (com.netease.epay.brick.shareid.en), which no registry serves: MD5 keys, AES/CBC and Base64. The IV is
// results OR'ed with generateRandomIV(), which must give the same bytes for a stored id to be read back,
// so it gives zero bytes here.
package com.netease.epay.brick.shareid.en;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    public static final byte[] results = new byte[16];

    public static byte[] md5Encode(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] generateRandomIV() {
        return new byte[16];
    }

    public static byte[] bitwiseOr(byte[] a, byte[] b) {
        byte[] out = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (a[i] | b[i]);
        }
        return out;
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] aesEncode(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] aesDecode(byte[] data, byte[] key, byte[] iv) {
        return data == null ? null : aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    public static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] b64Decode(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
