package com.netease.mkey.core;

public class CoreStrings {

    // 解密后字符串的缓存
    private static String cachedLowerZ;
    private static String cachedLowerX0;
    private static String cachedUpperJ;
    private static String cachedUpperN;
    private static String cachedUpperP;
    private static String cachedUpperX;
    private static String cacheR;
    private static String cachedUpperI0;
    private static String cacheS;
    private static String cacheUpperE;
    private static String cachedUpperK0;
    private static String cacheV;
    private static String cacheE;
    private static String cacheY0;
    private static String cacheZ0;
    private static String cacheO;
    private static String cachedA0;
    private static String cachedB0;
    private static String cachedC0;
    private static String cachedD0;
    private static String cachedE0;
    private static String cachedJ0;
    private static String cacheUpperF0;
    private static String cacheUpperG0;
    private static String cacheUpperH0;
    private static String cachedUpperA;
    private static String cachedB;
    private static String cachedC;
    private static String cachedD;
    private static String cachedF;
    private static String cachedUpperG;
    private static String cachedH;
    private static String cachedUpperI;
    private static String cachedLowerG;
    private static String cachedLowerX;
    private static String cachedLowerB;
    private static String cachedLowerJ;
    private static String cachedLowerC;
    private static String cachedLowerF;
    private static String cachedLowerD0;
    private static String cachedLowerG0;
    private static String cachedLowerH0;
    private static String cachedLowerI0;
    private static String cachedLowerR;

    /**
     * 内部类，用于缓存解密出的字符串
     */
    public static class LazyStrings {

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerZZero() {
            if (CoreStrings.LazyStrings.cachedLowerZ0 != null) {
                return CoreStrings.LazyStrings.cachedLowerZ0;
            }
            return CoreStrings.LazyStrings.cachedLowerZ0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerR() {
            if (CoreStrings.LazyStrings.cachedLowerR != null) {
                return CoreStrings.LazyStrings.cachedLowerR;
            }
            return CoreStrings.LazyStrings.cachedLowerR = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerYZero() {
            if (CoreStrings.LazyStrings.cachedLowerY0 != null) {
                return CoreStrings.LazyStrings.cachedLowerY0;
            }
            return CoreStrings.LazyStrings.cachedLowerY0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperP() {
            if (CoreStrings.LazyStrings.cachedUpperP != null) {
                return CoreStrings.LazyStrings.cachedUpperP;
            }
            return CoreStrings.LazyStrings.cachedUpperP = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]
            );
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getCachedLowerV() {
            if (CoreStrings.LazyStrings.cachedLowerV != null) {
                return CoreStrings.LazyStrings.cachedLowerV;
            }
            return CoreStrings.LazyStrings.cachedLowerV = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerF() {
            if (CoreStrings.LazyStrings.cachedLowerF != null) {
                return CoreStrings.LazyStrings.cachedLowerF;
            }
            return CoreStrings.LazyStrings.cachedLowerF = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerE() {
            if (CoreStrings.LazyStrings.cachedLowerE != null) {
                return CoreStrings.LazyStrings.cachedLowerE;
            }
            return CoreStrings.LazyStrings.cachedLowerE = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerHZero() {
            if (CoreStrings.LazyStrings.cachedLowerH0 != null) {
                return CoreStrings.LazyStrings.cachedLowerH0;
            }
            return CoreStrings.LazyStrings.cachedLowerH0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperC() {
            if (CoreStrings.LazyStrings.cachedUpperC != null) {
                return CoreStrings.LazyStrings.cachedUpperC;
            }
            return CoreStrings.LazyStrings.cachedUpperC = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerIZero() {
            if (CoreStrings.LazyStrings.cachedLowerI0 != null) {
                return CoreStrings.LazyStrings.cachedLowerI0;
            }
            return CoreStrings.LazyStrings.cachedLowerI0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperD() {
            if (CoreStrings.LazyStrings.cachedUpperD != null) {
                return CoreStrings.LazyStrings.cachedUpperD;
            }
            return CoreStrings.LazyStrings.cachedUpperD = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerGZero() {
            if (CoreStrings.LazyStrings.cachedLowerG0 != null) {
                return CoreStrings.LazyStrings.cachedLowerG0;
            }
            return CoreStrings.LazyStrings.cachedLowerG0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperR() {
            if (CoreStrings.LazyStrings.cachedUpperR != null) {
                return CoreStrings.LazyStrings.cachedUpperR;
            }
            return CoreStrings.LazyStrings.cachedUpperR = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getKZero() {
            if (CoreStrings.LazyStrings.cachedUpperK0 != null) {
                return CoreStrings.LazyStrings.cachedUpperK0;
            }
            return CoreStrings.LazyStrings.cachedUpperK0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]
            );
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerDZero() {
            if (CoreStrings.LazyStrings.cachedLowerD0 != null) {
                return CoreStrings.LazyStrings.cachedLowerD0;
            }
            return CoreStrings.LazyStrings.cachedLowerD0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getCachedUpperN() {
            if (CoreStrings.LazyStrings.cachedUpperN != null) {
                return CoreStrings.LazyStrings.cachedUpperN;
            }
            return CoreStrings.LazyStrings.cachedUpperN = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]
            );
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperDZero() {
            if (CoreStrings.LazyStrings.cachedUpperD0 != null) {
                return CoreStrings.LazyStrings.cachedUpperD0;
            }
            return CoreStrings.LazyStrings.cachedUpperD0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperB0() {
            if (CoreStrings.LazyStrings.cachedUpperB0 != null) {
                return CoreStrings.LazyStrings.cachedUpperB0;
            }
            return CoreStrings.LazyStrings.cachedUpperB0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperB() {
            if (CoreStrings.LazyStrings.cachedUpperB != null) {
                return CoreStrings.LazyStrings.cachedUpperB;
            }
            return CoreStrings.LazyStrings.cachedUpperB = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperFZero() {
            if (CoreStrings.LazyStrings.cachedUpperF0 != null) {
                return CoreStrings.LazyStrings.cachedUpperF0;
            }
            return CoreStrings.LazyStrings.cachedUpperF0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        private static String cachedUpperA;

        private static String cachedUpperA0;

        private static String cachedUpperB;

        private static String cachedUpperB0;

        private static String cachedUpperC;

        private static String cachedUpperC0;

        private static String cachedUpperD;

        private static String cachedUpperD0;

        private static String cachedUpperE;

        private static String cachedUpperE0;

        private static String cachedUpperF;

        private static String cachedUpperF0;

        private static String cachedUpperG;

        private static String cachedUpperG0;

        private static String cachedUpperH;

        private static String cachedUpperH0;

        private static String cachedUpperI;

        private static String cachedUpperI0;

        private static String cachedUpperJ;

        private static String cachedUpperJ0;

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

        private static String cachedUpperY0;

        private static String cachedUpperZ;

        private static String cachedUpperZ0;

        private static String cachedLowerA;

        private static String cachedLowerA0;

        private static String cachedLowerB;

        private static String cachedLowerB0;

        private static String cachedLowerC;

        private static String cachedLowerC0;

        private static String cachedLowerD;

        private static String cachedLowerD0;

        private static String cachedLowerE;

        private static String cachedLowerE0;

        private static String cachedLowerF;

        private static String cachedLowerF0;

        private static String cachedLowerG;

        private static String cachedLowerG0;

        private static String cachedLowerH;

        private static String cachedLowerH0;

        private static String cachedLowerI;

        private static String cachedLowerI0;

        private static String cachedLowerJ;

        private static String cachedLowerJ0;

        private static String cachedLowerK;

        private static String cachedLowerK0;

        private static String cachedLowerL;

        private static String cachedLowerL0;

        private static String cachedLowerM;

        private static String cachedLowerM0;

        private static String cachedLowerN;

        private static String cachedLowerN0;

        private static String cachedLowerO;

        private static String cachedLowerO0;

        private static String cachedLowerP;

        private static String cachedLowerP0;

        private static String cachedLowerQ;

        private static String cachedLowerQ0;

        private static String cachedLowerR;

        private static String cachedLowerR0;

        private static String cachedLowerS;

        private static String cachedLowerS0;

        private static String cachedLowerT;

        private static String cachedLowerT0;

        private static String cachedLowerU;

        private static String cachedLowerU0;

        private static String cachedLowerV;

        private static String cachedLowerV0;

        private static String cachedLowerW;

        private static String cachedLowerW0;

        private static String cachedLowerX;

        private static String cachedLowerX0;

        private static String cachedLowerY;

        private static String cachedLowerY0;

        private static String cachedLowerZ;

        private static String cachedLowerZ0;
    }

    /**
     * 内部类，用于缓存解密出的字符串
     */
    public static class LazyStrings2 {
        private static String cachedLowerX;
        private static String cacheLowerZ0;
        private static String cacheLowerY0;
        private static String cacheLowerO;
        private static String cacheLowerZ;
        private static String cachedLowerA;
        private static String cachedLowerC;
        private static String cachedLowerJ;
        private static String cacheLowerS;
        private static String cacheLowerX0;
        private static String cacheUpperX;
        private static String cacheLowerG;
        private static String cacheUpperA;

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerG() {

            if (CoreStrings.LazyStrings2.cacheLowerG != null) {
                return CoreStrings.LazyStrings2.cacheLowerG;
            }
            return CoreStrings.LazyStrings2.cacheLowerG = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerJ() {
            if (CoreStrings.LazyStrings2.cachedLowerJ != null) {
                return CoreStrings.LazyStrings2.cachedLowerJ;
            }
            return CoreStrings.LazyStrings2.cachedLowerJ = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperA() {

            if (CoreStrings.LazyStrings2.cacheUpperA != null) {
                return CoreStrings.LazyStrings2.cacheUpperA;
            }
            return CoreStrings.LazyStrings2.cacheUpperA = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerO() {

            if (CoreStrings.LazyStrings2.cacheLowerO != null) {
                return CoreStrings.LazyStrings2.cacheLowerO;
            }
            return CoreStrings.LazyStrings2.cacheLowerO = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getUpperX() {

            if (CoreStrings.LazyStrings2.cacheUpperX != null) {
                return CoreStrings.LazyStrings2.cacheUpperX;
            }
            return CoreStrings.LazyStrings2.cacheUpperX = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerS() {

            if (CoreStrings.LazyStrings2.cacheLowerS != null) {
                return CoreStrings.LazyStrings2.cacheLowerS;
            }
            return CoreStrings.LazyStrings2.cacheLowerS = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }
    }
}
