package com.netease.mkey.core;

/**
 * Strings decrypted lazily: each one is decrypted only when first accessed and cached for subsequent use.
 */


public class CoreStrings {

    // Nested holder of lazily decrypted strings
    public static class LazyStrings2 {
        private static String cachedA, cachedLowerA, cachedB, cachedC, cachedLowerC, cachedD, cachedE, cachedLowerE, cachedF, cachedLowerF, cachedG, cachedH, cachedI, cachedJ, cachedK, cachedL, cachedM, cachedN, cachedO, cachedQ, cachedR, cachedS, cachedT, cachedU, cachedW, cachedAltLowerA, cachedLowerB, cachedAltLowerC;
        private static String cachedLowerJ, cachedLowerK0, cachedLowerL, cachedLowerM, cachedLowerM0, cachedLowerO, cachedLowerO0, cachedLowerQ, cachedLowerR, cachedLowerR0, cachedLowerS, cachedLowerS0, cachedLowerT, cachedLowerT0, cachedLowerU0, cachedLowerV0, cachedLowerW, cachedLowerW0;

        // Lazy getters for each string with caching
        public static String getCacheUpperI0() { return cachedA != null ? cachedA : (cachedA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerL0() { return cachedLowerA != null ? cachedLowerA : (cachedLowerA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerP() { return cachedB != null ? cachedB : (cachedB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerN0() { return cachedC != null ? cachedC : (cachedC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerK() { return cachedLowerC != null ? cachedLowerC : (cachedLowerC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperU() { return cachedD != null ? cachedD : (cachedD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerP0() { return cachedE != null ? cachedE : (cachedE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperT() { return cachedLowerE != null ? cachedLowerE : (cachedLowerE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerJ0() { return cachedF != null ? cachedF : (cachedF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperS() { return cachedLowerF != null ? cachedLowerF : (cachedLowerF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperB() { return cachedG != null ? cachedG : (cachedG = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerY0() { return cachedH != null ? cachedH : (cachedH = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCachedLowerA() { return cachedAltLowerA != null ? cachedAltLowerA : (cachedAltLowerA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperC0() { return cachedI != null ? cachedI : (cachedI = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperB0() { return cachedLowerB != null ? cachedLowerB : (cachedLowerB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerQ0() { return cachedAltLowerC != null ? cachedAltLowerC : (cachedAltLowerC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperA0() { return cachedJ != null ? cachedJ : (cachedJ = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheUpperD0() { return cachedK != null ? cachedK : (cachedK = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCachedLowerC() { return cachedL != null ? cachedL : (cachedL = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerN() { return cachedM != null ? cachedM : (cachedM = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerZ() { return cachedN != null ? cachedN : (cachedN = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerF() { return cachedO != null ? cachedO : (cachedO = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerV() { return cachedQ != null ? cachedQ : (cachedQ = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerE() { return cachedR != null ? cachedR : (cachedR = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerU() { return cachedS != null ? cachedS : (cachedS = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerX0() { return cachedT != null ? cachedT : (cachedT = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerH() { return cachedU != null ? cachedU : (cachedU = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        public static String getCacheLowerI() { return cachedW != null ? cachedW : (cachedW = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
    }

    private static String cachedLowerC, cachedLowerE, cachedLowerF, cachedLowerH, cachedLowerI, cachedLowerJ, cachedLowerK, cachedLowerL, cachedLowerM, cachedLowerN;
    private static String cachedLowerO, cachedLowerP, cachedLowerQ, cachedLowerR, cachedLowerS, cachedLowerT, cachedLowerU, cachedLowerV, cachedLowerW, cachedLowerZ;
    private static String cachedUpperB, cachedUpperS, cachedUpperT, cachedUpperU;
    private static String cachedLowerJ0, cachedLowerK0, cachedLowerL0, cachedLowerM0, cachedLowerN0, cachedLowerO0, cachedLowerP0, cachedLowerQ0;
    private static String cachedLowerR0, cachedLowerS0, cachedLowerT0, cachedLowerU0, cachedLowerV0, cachedLowerW0, cachedLowerX0, cachedLowerY0;
    private static String cachedUpperA0, cachedUpperB0, cachedUpperC0, cachedUpperD0, cachedUpperI0;


}
