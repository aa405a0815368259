package com.netease.mkey.core;

/**
 * 解密器：各字符串首次访问时解密并缓存到内存（只在内存里明文）。
 */
public class CoreStrings {
    public static class LazyStrings {
        private static String cachedUpperI0;
        private static String cachedUpperJ;
        private static String cachedUpperK;
        private static String cachedUpperK0;
        private static String cachedUpperL;
        private static String cachedUpperL0;
        private static String cachedUpperM;
        private static String cachedUpperM0;
        private static String cachedUpperN;
        private static String cachedUpperN0;
        private static String cachedUpperO;
        private static String cachedUpperO0;
        private static String cachedUpperP;
        private static String cachedUpperP0;
        private static String cachedUpperQ;
        private static String cachedUpperQ0;
        private static String cachedUpperR;
        private static String cachedUpperR0;
        private static String cachedUpperS;
        private static String cachedUpperS0;
        private static String cachedUpperT;
        private static String cachedUpperT0;
        private static String cachedUpperU;
        private static String cachedUpperU0;
        private static String cachedUpperV;
        private static String cachedUpperV0;
        private static String cachedUpperW;
        private static String cachedUpperW0;
        private static String cachedUpperX;
        private static String cachedUpperX0;
        private static String cachedUpperY;
        private static String cachedLowerA;
        private static String cachedLowerA0;
        private static String cachedLowerB;
        private static String cachedLowerB0;
        private static String cachedLowerC;
        private static String cachedLowerC0;
        private static String cachedLowerF;
        private static String cachedLowerI;
        private static String cachedLowerJ;
        private static String cachedLowerK;
        private static String cachedLowerL0;
        private static String cachedLowerM0;
        private static String cachedLowerN0;
        private static String cachedLowerO0;
        private static String cachedLowerQ;
        private static String cachedLowerW;
        private static String cachedLowerW0;
        private static String cachedLowerX0;
        private static String cachedLowerZ;

        public static String getTextUpperK() {
            String v = cachedUpperW0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperW0 = v;
            return v;
        }

        public static String getTextUpperK0() {
            String v = cachedUpperO0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperO0 = v;
            return v;
        }

        public static String getTextUpperL() {
            String v = cachedLowerK;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerK = v;
            return v;
        }

        public static String getTextUpperL0() {
            String v = cachedUpperT;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperT = v;
            return v;
        }

        public static String getTextUpperM() {
            String v = cachedUpperN0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperN0 = v;
            return v;
        }

        public static String getTextUpperM0() {
            String v = cachedLowerW0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerW0 = v;
            return v;
        }

        public static String getTextUpperN() {
            String v = cachedUpperJ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperJ = v;
            return v;
        }

        public static String getTextUpperN0() {
            String v = cachedLowerW;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerW = v;
            return v;
        }

        public static String getTextUpperO() {
            String v = cachedUpperW;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperW = v;
            return v;
        }

        public static String getTextUpperO0() {
            String v = cachedLowerQ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerQ = v;
            return v;
        }

        public static String getTextUpperP() {
            String v = cachedUpperX;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperX = v;
            return v;
        }

        public static String getTextUpperP0() {
            String v = cachedLowerZ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerZ = v;
            return v;
        }

        public static String getTextUpperQ() {
            String v = cachedUpperY;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperY = v;
            return v;
        }

        public static String getTextUpperQ0() {
            String v = cachedUpperI0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperI0 = v;
            return v;
        }

        public static String getTextUpperR() {
            String v = cachedLowerX0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerX0 = v;
            return v;
        }

        public static String getTextUpperR0() {
            String v = cachedLowerI;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerI = v;
            return v;
        }

        public static String getTextUpperS() {
            String v = cachedLowerM0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerM0 = v;
            return v;
        }

        public static String getTextUpperS0() {
            String v = cachedLowerA0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerA0 = v;
            return v;
        }

        public static String getTextUpperT() {
            String v = cachedLowerN0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerN0 = v;
            return v;
        }

        public static String getTextUpperT0() {
            String v = cachedLowerC0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerC0 = v;
            return v;
        }

        public static String getTextUpperU() {
            String v = cachedLowerO0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerO0 = v;
            return v;
        }

        public static String getTextUpperU0() {
            String v = cachedLowerB0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerB0 = v;
            return v;
        }

        public static String getTextUpperV() {
            String v = cachedLowerL0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerL0 = v;
            return v;
        }

        public static String getTextUpperV0() {
            String v = cachedLowerJ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerJ = v;
            return v;
        }

        public static String getTextUpperW() {
            String v = cachedUpperQ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperQ = v;
            return v;
        }

        public static String getTextUpperW0() {
            String v = cachedUpperL0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperL0 = v;
            return v;
        }

        public static String getTextUpperX() {
            String v = cachedUpperS;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperS = v;
            return v;
        }

        public static String getTextUpperX0() {
            String v = cachedLowerC;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerC = v;
            return v;
        }
    }
/************************************ STRING CACHE ************************************/
    private static String cachedLowerB = null;
    private static String cachedLowerC = null;
    private static String cachedLowerF = null;
    private static String cachedLowerI = null;
    private static String cachedLowerJ = null;
    private static String cachedLowerK = null;
    private static String cachedLowerQ = null;
    private static String cachedLowerW = null;
    private static String cachedLowerZ = null;
    private static String cachedUpperJ = null;
    private static String cachedUpperK = null;
    private static String cachedUpperL = null;
    private static String cachedUpperM = null;
    private static String cachedUpperN = null;
    private static String cachedUpperO = null;
    private static String cachedUpperP = null;
    private static String cachedUpperQ = null;
    private static String cachedUpperR = null;
    private static String cachedUpperS = null;
    private static String cachedUpperT = null;
    private static String cachedUpperU = null;
    private static String cachedUpperV = null;
    private static String cachedUpperW = null;
    private static String cachedUpperX = null;
    private static String cachedUpperY = null;
    private static String cachedLowerA0 = null;
    private static String cachedLowerB0 = null;
    private static String cachedLowerC0 = null;
    private static String cachedLowerL0 = null;
    private static String cachedLowerM0 = null;
    private static String cachedLowerN0 = null;
    private static String cachedLowerO0 = null;
    private static String cachedLowerW0 = null;
    private static String cachedLowerX0 = null;
    private static String cachedUpperI0 = null;
    private static String cachedUpperK0 = null;
    private static String cachedUpperL0 = null;
    private static String cachedUpperM0 = null;
    private static String cachedUpperN0 = null;
    private static String cachedUpperO0 = null;
    private static String cachedUpperP0 = null;
    private static String cachedUpperQ0 = null;
    private static String cachedUpperR0 = null;
    private static String cachedUpperS0 = null;

}
