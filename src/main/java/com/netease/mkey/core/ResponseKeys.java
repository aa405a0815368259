/*
 * Each accessor rebuilds one reply-field name at call time by passing chunk arrays and key
 * material to CryptoUtils.decryptChunksToString, rather than holding the name as a string
 * constant. Nothing is cached, so every call repeats the work, and a caller that needs a name
 * often can keep the returned string. The eight accessors share one shape, and none of them takes
 * arguments or touches state.
 */
package com.netease.mkey.core;

/**
 * Written from its callers (no copy stands in the tree): the names of the values an activation reply
 * carries, kept hidden like the other protocol keys.
 */
public class ResponseKeys {
    public static String serialId() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String serialNumber() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String secretKey() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String deviceId() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String verifyToken() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String verifyId() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String smsNumber() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String smsContent() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }
}
