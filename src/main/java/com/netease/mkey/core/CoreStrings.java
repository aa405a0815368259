package com.netease.mkey.core;

public class CoreStrings {
    
    /**
     * 构建类型枚举
     */
    public enum BuildType {
        RELEASE,    // 正式版本
        DEBUG,      // 调试版本
        PREVIEW     // 预览版本
    }
    private static BuildType buildType = BuildType.RELEASE;
    // 以下字段为延迟拼接的字符串缓存，首次访问时计算
    private static String cachedLowerB = null;
    private static String cachedLowerC = null;
    private static String cacheD = null;
    private static String cachedLowerE = null;
    private static String cachedLowerF = null;
    private static String cachedLowerG = null;
    private static String cachedLowerH = null;
    private static String cachedLowerI = null;
    private static String cachedLowerJ = null;
    private static String cachedLowerK = null;
    private static String cachedLowerL = null;
    private static String cachedLowerM = null;
    private static String cachedLowerN = null;
    private static String cachedLowerO = null;
    private static String cachedLowerP = null;
    private static String cache07 = null;
    private static String cachedLowerR = null;
    private static String cachedLowerS = null;
    private static String cachedLowerT = null;
    private static String cachedLowerU = null;
    private static String cachedLowerV = null;
    private static String cache08 = null;
    private static String cachedLowerX = null;
    private static String cachedLowerY = null;
    private static String cache09 = null;
    private static String cachedUpperA = null;
    private static String cachedB = null;
    private static String cachedC = null;
    private static String cachedUpperD = null;
    private static String cachedUpperE = null;
    private static String cachedUpperF = null;
    private static String cachedUpperG = null;
    private static String cachedUpperH = null;
    private static String cachedUpperI = null;
    private static String cachedUpperJ = null;
    private static String cachedUpperK = null;
    private static String cachedUpperL = null;
    private static String cachedUpperM = null;
    private static String cachedUpperN = null;
    private static String cache15 = null;
    private static String cache16 = null;
    private static String cachedUpperQ = null;
    private static String cachedUpperR = null;
    private static String cachedUpperS = null;
    private static String cachedUpperT = null;
    private static String cache21 = null;
    private static String cachedUpperV = null;
    private static String cache23 = null;
    private static String cache24 = null;
    private static String cache25 = null;
    private static String cachedUpperZ = null;
    private static String cachedLowerA0 = null;
    private static String cachedLowerB0 = null;
    private static String cachedLowerC0 = null;
    private static String cachedLowerD0 = null;
    private static String cachedLowerE0 = null;
    private static String cachedLowerF0 = null;
    private static String cachedLowerG0 = null;
    private static String cachedLowerH0 = null;
    private static String cachedLowerI0 = null;
    private static String cachedLowerJ0 = null;
    private static String cachedLowerK0 = null;
    private static String cachedLowerL0 = null;
    private static String cacheM0 = null;
    private static String cachedLowerN0 = null;
    private static String cache32 = null;
    private static String cachedLowerP0 = null;
    private static String cachedLowerQ0 = null;
    private static String cacheR0 = null;
    private static String cacheS0 = null;
    private static String cachedLowerT0 = null;
    private static String cacheU0 = null;
    private static String cacheV0 = null;
    private static String cache33 = null;
    private static String cachedLowerX0 = null;
    private static String cachedLowerY0 = null;
    private static String cachedLowerZ0 = null;
    private static String cachedUpperA0 = null;
    private static String cachedUpperB0 = null;
    private static String cachedUpperC0 = null;
    private static String cachedUpperD0 = null;
    private static String cachedUpperE0 = null;
    private static String cachedUpperF0 = null;
    private static String cachedUpperG0 = null;
    private static String cachedUpperH0 = null;
    private static String cachedUpperI0 = null;
    private static String cachedUpperJ0 = null;
    private static String cachedUpperK0 = null;
    private static String cachedUpperL0 = null;
    private static String cachedUpperM0 = null;
    private static String cachedUpperN0 = null;
    private static String cachedUpperO0 = null;
    private static String cachedUpperP0 = null;
    private static String cachedUpperQ0 = null;
    private static String cachedUpperR0 = null;
    private static String cachedUpperS0 = null;

    public static String getCachedText27() {
        if (cachedB != null) return cachedB;
        cachedB = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedB;
    }
    public static String getCachedText34() {
        if (cachedUpperI != null) return cachedUpperI;
        cachedUpperI = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedUpperI;
    }
    public static String getCachedText28() {
        if (cachedC != null) return cachedC;
        cachedC = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedC;
    }
    public static String getCachedText22() {
        if (cache08 != null) return cache08;
        cache08 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache08;
    }
    public static String getCachedText49() {
        if (cache24 != null) return cache24;
        cache24 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache24;
    }
    public static String getCachedText12() {
        if (cachedLowerM != null) return cachedLowerM;
        cachedLowerM = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedLowerM;
    }
    public static String getCachedText48() {
        if (cache23 != null) return cache23;
        cache23 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache23;
    }
    public static String getCachedText25() {
        if (cache09 != null) return cache09;
        cache09 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache09;
    }
    public static String getCachedText50() {
        if (cache25 != null) return cache25;
        cache25 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache25;
    }
    public static String getCachedText73() {
        if (cacheV0 != null) return cacheV0;
        cacheV0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheV0;
    }
    public static String getCachedText57() {
        if (cachedLowerF0 != null) return cachedLowerF0;
        cachedLowerF0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedLowerF0;
    }
    public static String getCachedText64() {
        if (cacheM0 != null) return cacheM0;
        cacheM0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheM0;
    }
    public static String getCachedText70() {
        if (cacheS0 != null) return cacheS0;
        cacheS0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheS0;
    }
    public static String getCachedText74() {
        if (cache33 != null) return cache33;
        cache33 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache33;
    }
    public static String getCachedText72() {
        if (cacheU0 != null) return cacheU0;
        cacheU0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheU0;
    }
    public static String getCachedText3() {
        if (cacheD != null) return cacheD;
        cacheD = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheD;
    }
    public static String getCachedText40() {
        if (cache15 != null) return cache15;
        cache15 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache15;
    }
    public static String getCachedText16() {
        if (cache07 != null) return cache07;
        cache07 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache07;
    }
    public static String getCachedText41() {
        if (cache16 != null) return cache16;
        cache16 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache16;
    }
    public static String getCachedText58() {
        if (cachedLowerG0 != null) return cachedLowerG0;
        cachedLowerG0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedLowerG0;
    }
    public static String getCachedText46() {
        if (cache21 != null) return cache21;
        cache21 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache21;
    }
    public static String getCachedText69() {
        if (cacheR0 != null) return cacheR0;
        cacheR0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheR0;
    }
    public static String getCachedText66() {
        if (cache32 != null) return cache32;
        cache32 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache32;
    }

}
