package com.netease.mkey.core;

public class CoreStrings {
    private static String cachedLowerB = null;
    private static String cachedLowerC = null;
    private static String cachedLowerF = null;
    private static String cachedLowerJ = null;
    private static String cachedLowerL = null;
    private static String cachedLowerM = null;
    private static String cachedLowerR = null;
    private static String cachedLowerT = null;
    private static String cachedLowerW = null;
    private static String cachedLowerX = null;
    private static String cachedLowerY2 = null;
    private static String cachedA = null;
    private static String cachedB = null;
    private static String cachedC = null;
    private static String cachedD = null;
    private static String cachedE = null;
    private static String cachedF = null;
    private static String cachedG = null;
    private static String cachedH = null;
    private static String cachedI = null;
    private static String cachedJ = null;
    private static String cachedK = null;
    private static String cachedL = null;
    private static String cachedM = null;
    private static String cachedN = null;
    private static String cachedO = null;
    private static String cachedP = null;
    private static String cachedQ = null;
    private static String cachedV = null;
    private static String cachedW = null;
    private static String cachedY = null;
    private static String cachedZ = null;
    private static String cachedLowerA0 = null;
    private static String cachedLowerB0 = null;
    private static String cachedLowerC0 = null;
    private static String cachedLowerD0 = null;
    private static String cachedLowerE0 = null;
    private static String cachedLowerF0 = null;
    private static String cachedLowerG0 = null;
    private static String cachedLowerH0 = null;
    private static String cachedLowerI0 = null;
    private static String cachedR0 = null;
    private static String cachedS0 = null;
    private static String cachedT0 = null;
    private static String cachedZ0 = null;
    private static String cachedA0 = null;
    private static String cachedB0 = null;
    private static String cachedC0 = null;
    private static String cachedD0 = null;
    private static String cachedE0 = null;
    private static String cachedF0 = null;
    private static String cachedG0 = null;
    private static String cachedH0 = null;
    private static String cachedI0 = null;
    private static String cachedJ0 = null;

    // Strings decrypted on first access and cached afterwards.
    public static class LazyStrings2 {
        private static String cachedA;
        private static String cachedA0;
        private static String cachedB;
        private static String cachedB0;
        private static String cachedC;
        private static String cachedC0;
        private static String cachedD;
        private static String cachedD0;
        private static String cachedE;
        private static String cachedE0;
        private static String cachedF;
        private static String cachedF0;
        private static String cachedG;
        private static String cachedG0;
        private static String cachedH;
        private static String cachedH0;
        private static String cachedI;
        private static String cachedI0;
        private static String cachedJ;
        private static String cachedJ0;
        private static String cachedK;
        private static String cachedL;
        private static String cachedM;
        private static String cachedN;
        private static String cachedO;
        private static String cachedP;
        private static String cachedQ;
        private static String cachedV;
        private static String cachedW;
        private static String cachedY;
        private static String cachedZ;
        private static String cachedLowerA;
        private static String cachedLowerA0;
        private static String cachedLowerB;
        private static String cachedLowerB0;
        private static String cachedLowerC;
        private static String cachedLowerC0;
        private static String cachedLowerD0;
        private static String cachedLowerE0;
        private static String cachedLowerF;
        private static String cachedLowerF0;
        private static String cachedLowerG0;
        private static String cachedLowerH0;
        private static String cachedLowerI0;
        private static String cachedLowerJ;
        private static String cachedLowerL;
        private static String cachedLowerM;
        private static String cachedLowerR;
        private static String cachedR0;
        private static String cachedS0;
        private static String cachedLowerT;
        private static String cachedT0;
        private static String cachedLowerW;
        private static String cachedLowerX;
        private static String cachedLowerY2;
        private static String cachedZ0;

        public static String getCachedY() {
            String v = cachedY;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedY = v;
            return v;
        }

        public static String getCachedLowerR() {
            String v = cachedLowerR;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{});
            cachedLowerR = v;
            return v;
        }

        public static String getCachedLowerB0() {
            String v = cachedLowerB0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerB0 = v;
            return v;
        }

        public static String getCachedLowerT() {
            String v = cachedLowerT;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerT = v;
            return v;
        }

        public static String getCachedZ() {
            String v = cachedZ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedZ = v;
            return v;
        }

        public static String getCachedLowerX() {
            String v = cachedLowerX;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerX = v;
            return v;
        }

        public static String getCachedLowerC0() {
            String v = cachedLowerC0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerC0 = v;
            return v;
        }

        public static String getCachedLowerW() {
            String v = cachedLowerW;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerW = v;
            return v;
        }

        public static String getCachedW() {
            String v = cachedW;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedW = v;
            return v;
        }

        public static String getCachedLowerG0() {
            String v = cachedLowerG0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerG0 = v;
            return v;
        }

        public static String getCachedLowerA0() {
            String v = cachedLowerA0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerA0 = v;
            return v;
        }

        public static String getCachedLowerH0() {
            String v = cachedLowerH0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerH0 = v;
            return v;
        }

        public static String getCachedLowerE0() {
            String v = cachedLowerE0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerE0 = v;
            return v;
        }

        public static String getCachedLowerF0() {
            String v = cachedLowerF0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerF0 = v;
            return v;
        }

        public static String getCachedLowerD0() {
            String v = cachedLowerD0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerD0 = v;
            return v;
        }

        public static String getCachedLowerI0() {
            String v = cachedLowerI0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerI0 = v;
            return v;
        }

        public static String getCachedR0() {
            String v = cachedR0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedR0 = v;
            return v;
        }

        public static String getCachedY2() {
            String v = cachedLowerY2;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerY2 = v;
            return v;
        }

        public static String getCachedS0() {
            String v = cachedS0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedS0 = v;
            return v;
        }

        public static String getCachedT0() {
            String v = cachedT0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedT0 = v;
            return v;
        }

        public static String getCachedLowerL() {
            String v = cachedLowerL;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerL = v;
            return v;
        }

        public static String getCachedLowerB() {
            String v = cachedLowerB;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerB = v;
            return v;
        }

        public static String getCachedLowerM() {
            String v = cachedLowerM;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedLowerM = v;
            return v;
        }

        public static String getCachedZ0() {
            String v = cachedZ0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedZ0 = v;
            return v;
        }

        public static String getCachedV() {
            String v = cachedV;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedV = v;
            return v;
        }

        public static String getCachedH() {
            String v = cachedH;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedH = v;
            return v;
        }

        public static String getCachedG() {
            String v = cachedG;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{},
                    new byte[]{},
                    new byte[]{}
            );
            cachedG = v;
            return v;
        }
    }


}
