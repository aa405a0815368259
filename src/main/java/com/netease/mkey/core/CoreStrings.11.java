package com.netease.mkey.core;

public class CoreStrings {
    private static String firstText = null;
    private static String secondText = null;
    private static String thirdText = null;
    private static String fourthText = null;
    private static String fifthText = null;
    private static String sixthText = null;
    private static String seventhText = null;
    private static String eighthText = null;
    private static String ninthText = null;
    private static String tenthText = null;
    private static String eleventhText = null;
    private static String twelfthText = null;
    private static String thirteenthText = null;
    private static String fourteenthText = null;
    private static String fifteenthText = null;
    private static String sixteenthText = null;
    private static String seventeenthText = null;
    private static String eighteenthText = null;
    private static String nineteenthText = null;
    private static String twentiethText = null;
    private static String twentyFirstText = null;
    private static String twentySecondText = null;
    private static String twentyThirdText = null;
    private static String twentyFourthText = null;
    private static String twentyFifthText = null;
    private static String twentySixthText = null;
    private static String twentySeventhText = null;
    private static String twentyEighthText = null;
    private static String twentyNinthText = null;
    private static String thirtiethText = null;
    private static String thirtyFirstText = null;
    private static String thirtySecondText = null;
    private static String thirtyThirdText = null;
    private static String thirtyFourthText = null;
    private static String thirtyFifthText = null;
    private static String thirtySixthText = null;
    private static String thirtySeventhText = null;
    private static String thirtyEighthText = null;
    private static String thirtyNinthText = null;
    private static String fortiethText = null;
    private static String fortyFirstText = null;
    private static String fortySecondText = null;
    private static String fortyThirdText = null;
    private static String fortyFourthText = null;

    // Each getter decrypts its string on first use and caches the result.
    public static class LazyStrings {
        private static String firstCache;
        private static String secondCache;
        private static String thirdCache;
        private static String fourthCache;
        private static String fifthCache;
        private static String sixthCache;
        private static String seventhCache;
        private static String eighthCache;
        private static String ninthCache;
        private static String tenthCache;
        private static String eleventhCache;
        private static String twelfthCache;
        private static String thirteenthCache;
        private static String fourteenthCache;
        private static String fifteenthCache;
        private static String sixteenthCache;
        private static String seventeenthCache;
        private static String eighteenthCache;
        private static String nineteenthCache;
        private static String twentiethCache;
        private static String twentyFirstCache;
        private static String twentySecondCache;
        private static String twentyThirdCache;
        private static String twentyFourthCache;
        private static String twentyFifthCache;
        private static String twentySixthCache;
        private static String twentySeventhCache;
        private static String twentyEighthCache;
        private static String twentyNinthCache;
        private static String thirtiethCache;
        private static String thirtyFirstCache;
        private static String thirtySecondCache;
        private static String thirtyThirdCache;
        private static String thirtyFourthCache;
        private static String thirtyFifthCache;
        private static String thirtySixthCache;
        private static String thirtySeventhCache;
        private static String thirtyEighthCache;
        private static String thirtyNinthCache;
        private static String fortiethCache;
        private static String fortyFirstCache;
        private static String fortySecondCache;
        private static String fortyThirdCache;
        private static String fortyFourthCache;
        private static String fortyFifthCache;
        private static String fortySixthCache;
        private static String fortySeventhCache;
        private static String fortyEighthCache;
        private static String fortyNinthCache;
        private static String fiftiethCache;

        public static String fortyEighthString() {
            return fortyEighthCache != null ? fortyEighthCache : (fortyEighthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String seventeenthString() {
            return seventeenthCache != null ? seventeenthCache : (seventeenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fortySeventhString() {
            return fortySeventhCache != null ? fortySeventhCache : (fortySeventhCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String sixteenthString() {
            return sixteenthCache != null ? sixteenthCache : (sixteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String twentyFirstString() {
            return twentyFirstCache != null ? twentyFirstCache : (twentyFirstCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fourthString() {
            return fourthCache != null ? fourthCache : (fourthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String firstString() {
            return firstCache != null ? firstCache : (firstCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fifthString() {
            return fifthCache != null ? fifthCache : (fifthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fortyNinthString() {
            return fortyNinthCache != null ? fortyNinthCache : (fortyNinthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fifteenthString() {
            return fifteenthCache != null ? fifteenthCache : (fifteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String twentySecondString() {
            return twentySecondCache != null ? twentySecondCache : (twentySecondCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String secondString() {
            return secondCache != null ? secondCache : (secondCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fiftiethString() {
            return fiftiethCache != null ? fiftiethCache : (fiftiethCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String thirtyThirdString() {
            return thirtyThirdCache != null ? thirtyThirdCache : (thirtyThirdCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fortyFourthString() {
            return fortyFourthCache != null ? fortyFourthCache : (fortyFourthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String twentyFourthString() {
            return twentyFourthCache != null ? twentyFourthCache : (twentyFourthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fortySixthString() {
            return fortySixthCache != null ? fortySixthCache : (fortySixthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String thirdString() {
            return thirdCache != null ? thirdCache : (thirdCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String tenthString() {
            return tenthCache != null ? tenthCache : (tenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String sixthString() {
            return sixthCache != null ? sixthCache : (sixthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String thirteenthString() {
            return thirteenthCache != null ? thirteenthCache : (thirteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String eighthString() {
            return eighthCache != null ? eighthCache : (eighthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String eleventhString() {
            return eleventhCache != null ? eleventhCache : (eleventhCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String seventhString() {
            return seventhCache != null ? seventhCache : (seventhCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String twelfthString() {
            return twelfthCache != null ? twelfthCache : (twelfthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String thirtyFirstString() {
            return thirtyFirstCache != null ? thirtyFirstCache : (thirtyFirstCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String fourteenthString() {
            return fourteenthCache != null ? fourteenthCache : (fourteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        public static String ninthString() {
            return ninthCache != null ? ninthCache : (ninthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }
    }
}
