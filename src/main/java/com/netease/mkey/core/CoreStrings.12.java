package com.netease.mkey.core;

public class CoreStrings {

    // Cached decoded strings
    private static String cachedLowerB = null;
    private static String cacheD = null;
    private static String cachedLowerG = null;
    private static String cacheH = null;
    private static String cachedLowerM = null;
    private static String cacheN = null;
    private static String cacheO = null;
    private static String cacheP = null;
    private static String cache07 = null;
    private static String cachedLowerR = null;
    private static String cacheS = null;
    private static String cacheT = null;
    private static String cacheU = null;
    private static String cacheV = null;
    private static String cache08 = null;
    private static String cachedLowerX = null;
    private static String cachedString17 = null;
    private static String cache09 = null;
    private static String cacheUpperE = null;
    private static String cachedF = null;
    private static String cachedH = null;
    private static String cache13 = null;
    private static String cache15 = null;
    private static String cache22 = null;
    private static String cachedStrUpperZ = null;
    private static String cacheJ0 = null;
    private static String cacheK0 = null;
    private static String cacheM0 = null;
    private static String cache31 = null;
    private static String cache32 = null;
    private static String cacheP0 = null;
    private static String cacheQ0 = null;
    private static String cacheR0 = null;
    private static String cacheS0 = null;
    private static String cacheT0 = null;
    private static String cacheU0 = null;
    private static String cacheV0 = null;
    private static String cache33 = null;
    private static String cache34 = null;
    private static String cacheY0 = null;
    private static String cacheZ0 = null;
    private static String cachedC0 = null;
    private static String cachedE0 = null;
    private static String cacheUpperH0 = null;

    // 嵌套类存放一些需要懒加载解密的字符串
    public static class LazyStrings {
        private static String cachedLowerA, cachedLowerB, cachedLowerD, cachedLowerM, cachedLowerP0, cachedLowerR0, cachedLowerS0, cachedLowerU0;
        private static String innerCachedString27, innerCachedString31, innerCachedString33, innerCachedString37, innerCachedString44;
        private static String innerCachedString48, innerCachedString49, innerCachedString50, innerCachedString51, innerCachedString52;
        private static String innerCachedString53, innerCachedString54, innerCachedString55, innerCachedString56, innerCachedString57;
        private static String innerCachedString58, innerCachedString59;
        
        public static String getCachedString1() {
            if (cachedLowerM != null) return cachedLowerM;
            return cachedLowerM = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        

        public static String getCachedString2() {
            if (innerCachedString21 != null) return innerCachedString21;
            return innerCachedString21 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString21;

        public static String getCachedString3() {
            if (innerCachedString22 != null) return innerCachedString22;
            return innerCachedString22 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString22;

        public static String getCachedString4() {
            if (innerCachedString23 != null) return innerCachedString23;
            return innerCachedString23 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString23;

        public static String getCachedString5() {
            if (innerCachedString24 != null) return innerCachedString24;
            return innerCachedString24 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString24;

        public static String getCachedString6() {
            if (innerCachedString25 != null) return innerCachedString25;
            return innerCachedString25 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString25;

        public static String getCachedString7() {
            if (innerCachedString26 != null) return innerCachedString26;
            return innerCachedString26 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString26;

        public static String getCachedString8() {
            if (cachedLowerP0 != null) return cachedLowerP0;
            return cachedLowerP0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        public static String getCachedString9() {
            if (innerCachedString28 != null) return innerCachedString28;
            return innerCachedString28 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString28;

        public static String getCachedString10() {
            if (innerCachedString29 != null) return innerCachedString29;
            return innerCachedString29 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString29;

        public static String getCachedString11() {
            if (innerCachedString30 != null) return innerCachedString30;
            return innerCachedString30 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString30;

        public static String getCachedString12() {
            if (cachedLowerR0 != null) return cachedLowerR0;
            return cachedLowerR0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        public static String getCachedString13() {
            if (innerCachedString32 != null) return innerCachedString32;
            return innerCachedString32 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString32;

        public static String getCachedString14() {
            if (cachedLowerS0 != null) return cachedLowerS0;
            return cachedLowerS0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        public static String getCachedString15() {
            if (innerCachedString34 != null) return innerCachedString34;
            return innerCachedString34 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString34;

        public static String getCachedString16() {
            if (innerCachedString35 != null) return innerCachedString35;
            return innerCachedString35 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString35;

        public static String getCachedString17() {
            if (innerCachedString36 != null) return innerCachedString36;
            return innerCachedString36 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString36;

        public static String getCachedString18() {
            if (cachedLowerU0 != null) return cachedLowerU0;
            return cachedLowerU0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        public static String getCachedString19() {
            if (innerCachedString38 != null) return innerCachedString38;
            return innerCachedString38 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString38;

        public static String getCachedString20() {
            if (innerCachedString39 != null) return innerCachedString39;
            return innerCachedString39 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString39;

        public static String getCachedString21() {
            if (innerCachedString40 != null) return innerCachedString40;
            return innerCachedString40 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString40;

        public static String getCachedString22() {
            if (innerCachedString41 != null) return innerCachedString41;
            return innerCachedString41 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString41;

        public static String getCachedString23() {
            if (innerCachedString42 != null) return innerCachedString42;
            return innerCachedString42 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString42;

        public static String getCachedString24() {
            if (innerCachedString43 != null) return innerCachedString43;
            return innerCachedString43 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString43;

        public static String getCachedString25() {
            if (cachedLowerD != null) return cachedLowerD;
            return cachedLowerD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        public static String getCachedString26() {
            if (innerCachedString45 != null) return innerCachedString45;
            return innerCachedString45 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString45;

        public static String getCachedString27() {
            if (innerCachedString46 != null) return innerCachedString46;
            return innerCachedString46 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString46;

        public static String getCachedString28() {
            if (innerCachedString47 != null) return innerCachedString47;
            return innerCachedString47 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString47;

    }
}
