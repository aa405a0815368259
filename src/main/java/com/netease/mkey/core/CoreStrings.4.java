package com.netease.mkey.core;

/**
 * 说明：统一存放加密的字符串常量，首次使用时解密并缓存。
 */
public class CoreStrings {
    private static String cachedLowerB = null;
    private static String cacheF = null;
    private static String cacheM = null;
    private static String cacheN = null;
    private static String cacheO = null;
    private static String cacheP = null;
    private static String cacheQ = null;
    private static String cacheR = null;
    private static String cacheS = null;
    private static String cacheU = null;
    private static String cacheV = null;
    private static String cacheW = null;
    private static String cacheX = null;
    private static String cacheM0 = null;
    private static String cacheN0 = null;
    private static String cacheO0 = null;
    private static String cacheQ0 = null;
    private static String cacheR0 = null;
    private static String cacheS0 = null;
    private static String cacheT0 = null;
    private static String cacheU0 = null;
    private static String cacheV0 = null;
    private static String cacheW0 = null;
    private static String cacheX0 = null;
    private static String cacheY0 = null;

    private static String cacheJ0 = null;

    public static String getCacheJ0() {
        if (cacheJ0 != null) return cacheJ0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheJ0 = v;
        return v;
    }

    private static String cacheH0 = null;

    public static String getCacheH0() {
        if (cacheH0 != null) return cacheH0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheH0 = v;
        return v;
    }

    public static String getBasePrefix() {
        if (cachedLowerB != null) return cachedLowerB;
        byte[][] chunks = new byte[][] {};
        byte[] offsets = new byte[] {};
        byte[] keys = new byte[] {};
        String basePrefix = CryptoUtils.decryptChunksToString(chunks, offsets, keys);
        cachedLowerB = getRootPrefix() + basePrefix;
        return cachedLowerB;
    }

    private static String cacheE = null;

    public static String getCacheE() {
        if (cacheE != null) return cacheE;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheE = v;
        return v;
    }

    private static String cacheUpperE = null;

    public static String getCacheUpperE() {
        if (cacheUpperE != null) return cacheUpperE;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperE = v;
        return v;
    }

    private static String cacheJ = null;

    public static String getCacheJ() {
        if (cacheJ != null) return cacheJ;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheJ = v;
        return v;
    }

    private static String cacheUpperF0 = null;

    public static String getCacheUpperF0() {
        if (cacheUpperF0 != null) return cacheUpperF0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperF0 = v;
        return v;
    }

    private static String cacheK0 = null;

    public static String getCacheK0() {
        if (cacheK0 != null) return cacheK0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheK0 = v;
        return v;
    }

    private static String cacheH = null;

    public static String getCacheH() {
        if (cacheH != null) return cacheH;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheH = v;
        return v;
    }

    public static String getAliasX0() {
        return getCacheUpperI0();
    }

    private static String cacheL0 = null;

    public static String getCacheL0() {
        if (cacheL0 != null) return cacheL0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheL0 = v;
        return v;
    }

    private static String cacheUpperH0 = null;

    public static String getCacheUpperH0() {
        if (cacheUpperH0 != null) return cacheUpperH0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperH0 = v;
        return v;
    }

    private static String cacheI = null;

    public static String getCacheI() {
        if (cacheI != null) return cacheI;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheI = v;
        return v;
    }

    private static String cacheUpperR = null;

    public static String getCacheUpperR() {
        if (cacheUpperR != null) return cacheUpperR;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperR = v;
        return v;
    }

    private static String cacheP0 = null;

    public static String getCacheP0() {
        if (cacheP0 != null) return cacheP0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheP0 = v;
        return v;
    }

    private static String cacheUpperQ = null;

    public static String getCacheUpperQ() {
        if (cacheUpperQ != null) return cacheUpperQ;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperQ = v;
        return v;
    }

    public static String getAliasU0() {
        return getCacheUpperM0();
    }

    private static String cacheUpperS = null;

    public static String getCacheUpperS() {
        if (cacheUpperS != null) return cacheUpperS;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperS = v;
        return v;
    }

    private static String cacheUpperM0 = null;

    // 不带公共前缀
    public static String getCacheUpperM0() {
        if (cacheUpperM0 != null) return cacheUpperM0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperM0 = v;
        return v;
    }

    private static String cacheUpperT = null;

    public static String getCacheUpperT() {
        if (cacheUpperT != null) return cacheUpperT;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperT = v;
        return v;
    }

    private static String cacheK = null;

    public static String getCacheK() {
        if (cacheK != null) return cacheK;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheK = v;
        return v;
    }

    private static String cacheB0 = null;

    public static String getCacheB0() {
        if (cacheB0 != null) return cacheB0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheB0 = v;
        return v;
    }

    private static String cacheUpperJ = null;

    public static String getCacheUpperJ() {
        if (cacheUpperJ != null) return cacheUpperJ;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperJ = v;
        return v;
    }

    private static String cacheUpperG0 = null;

    public static String getCacheUpperG0() {
        if (cacheUpperG0 != null) return cacheUpperG0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperG0 = v;
        return v;
    }

    private static String cacheUpperI0 = null;

    // 不带公共前缀
    public static String getCacheUpperI0() {
        if (cacheUpperI0 != null) return cacheUpperI0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperI0 = v;
        return v;
    }

    private static String cacheT = null;

    public static String getCacheT() {
        if (cacheT != null) return cacheT;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheT = v;
        return v;
    }

    private static String cacheUpperM = null;

    public static String getCacheUpperM() {
        if (cacheUpperM != null) return cacheUpperM;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperM = v;
        return v;
    }

}
