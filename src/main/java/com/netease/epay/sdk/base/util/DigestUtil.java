/*
 * Computes MD5 hex digests to sign messages, derives per-session secrets and AES keys from them,
 * and encrypts or decrypts single fields with that key. getMD5 is the shared core: the sign,
 * secret and key methods all hash through it. toHexString2 turns raw digest bytes into lowercase
 * hex, and FileUtil also uses it. Encryption goes through AES with the key from getAesKey, while
 * decryption runs AES/CBC here with an IV the caller gives.
 */
package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests of the SDK's protocol: the MD5 signs of its requests and replies.
 */
public class DigestUtil {

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. Null text gives null, and
     * any failure is logged under code EP0160 and also gives null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toHexString2(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0160");
            return null;
        }
    }

    /**
     * The sign of a message: the MD5 of the message followed by the secret.
     */
    public static String getMd5WithSecret(String msg, String secret) {
        // A null secret adds nothing, so the sign is then the MD5 of the message alone. A null msg
        // is concatenated as the text null.
        return getMD5(msg + (secret == null ? "" : secret));
    }

    /**
     * The secret of a session: the protocol secret mixed with the session id (the protocol secret
     * alone when there is no session).
     */
    public static String getFlexibleSecret(String sessionId) {
        if (sessionId == null || sessionId.length() == 0) {
            return BaseConstants.SECRET_CODE;
        }
        return getMD5(BaseConstants.SECRET_CODE + sessionId);
    }

    /**
     * The AES key of the session's sensitive fields: from its encode factor.
     */
    public static String getAesKey(CustomerDataBus bus) {
        String factor = bus != null ? bus.getFactor() : null;
        String md5 = getMD5(factor != null ? factor : "");
        // The first 16 hex characters are ASCII, so as UTF-8 bytes they make a 16-byte AES-128
        // key.
        return md5 != null ? md5.substring(0, 16) : null;
    }

    /**
     * A sensitive field as sent: AES with the session's key, in Base64.
     */
    public static String aesEncode(String text, CustomerDataBus bus) {
        return Base64Wrapper.encode(AES.encode(text, getAesKey(bus)));
    }

    public static String encode(String pwd, CustomerDataBus bus) {
        return aesEncode(pwd, bus);
    }

    /**
     * A field the server sent encrypted for the session: Base64 of AES (CBC, PKCS5 padding) with the
     * session's key and the given IV. Null when it does not decrypt.
     */
    public static String aesDecode(String text, CustomerDataBus bus, String iv) {
        String key = getAesKey(bus);
        // CBC needs an IV of 16 bytes. Any other UTF-8 length makes init throw, and the catch
        // below then returns null.
        if (text == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64Wrapper.decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or IV, and bad padding all end here and return null without
            // logging.
            return null;
        }
    }

    public static String toHexString2(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so the byte -1 prints as ff and every byte
            // gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
