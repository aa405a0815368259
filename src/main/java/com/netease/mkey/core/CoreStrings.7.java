package com.netease.mkey.core;

public class CoreStrings {

    private static String cachedLowerB = null;
    private static String cachedLowerC = null;
    private static String cacheD = null;
    private static String cacheE = null;
    private static String cachedLowerF = null;
    private static String cachedLowerG = null;
    private static String cacheH = null;
    private static String cacheI = null;
    private static String cachedLowerJ = null;
    private static String cachedLowerQ = null;
    private static String cachedC = null;
    private static String cachedD = null;
    private static String cacheUpperE = null;
    private static String cachedF = null;
    private static String cachedUpperI = null;
    private static String cachedUpperJ = null;
    private static String cachedUpperK = null;
    private static String cachedUpperL = null;
    private static String cachedUpperM = null;
    private static String cachedUpperN = null;
    private static String cachedUpperO = null;
    private static String cachedUpperP = null;
    private static String cachedUpperQ = null;
    private static String cachedR = null;
    private static String cachedUpperS = null;
    private static String cachedUpperT = null;
    private static String cachedUpperU = null;
    private static String cachedUpperV = null;
    private static String cachedUpperW = null;
    private static String cachedUpperX = null;
    private static String cachedUpperY = null;
    private static String cachedStrUpperZ = null;
    private static String cachedLowerA0 = null;
    private static String cachedLowerB0 = null;
    private static String cachedLowerC0 = null;
    private static String cachedLowerD0 = null;
    private static String cachedLowerE0 = null;
    private static String cachedLowerF0 = null;
    private static String cachedLowerG0 = null;
    private static String cachedLowerH0 = null;
    private static String cachedLowerI0 = null;
    private static String cacheK0 = null;
    private static String cacheM0 = null;
    private static String cacheO0 = null;
    private static String cacheU0 = null;
    private static String cacheV0 = null;
    private static String cacheW0 = null;
    private static String cachedE0 = null;
    private static String cacheUpperF0 = null;
    private static String cacheUpperG0 = null;
    private static String cacheUpperH0 = null;
    private static String cachedJ0 = null;

    // Strings decoded on first use and cached afterwards.
    public static class LazyStrings2 {
        private static String cacheUpperL = null;
        private static String cacheUpperF = null;
        private static String cacheUpperC = null;
        private static String cacheUpperJ = null;
        private static String cacheUpperK = null;
        private static String cacheUpperN = null;
        private static String cacheUpperQ = null;
        private static String cacheUpperP = null;
        private static String cacheUpperD = null;
        private static String cacheUpperJ0 = null;
        private static String cacheUpperI = null;
        private static String cacheUpperE0 = null;
        private static String cacheUpperE = null;
        private static String cacheUpperF0 = null;
        private static String cacheUpperM = null;
        private static String cacheUpperH0 = null;
        private static String cacheUpperO = null;
        private static String cacheUpperG0 = null;
        private static String cacheUpperR = null;
        private static String cachedLowerA = null;
        private static String cacheLowerB = null;
        private static String cacheLowerD = null;
        private static String cacheLowerE = null;
        private static String cacheLowerF = null;
        private static String cacheLowerG = null;
        private static String cacheLowerH = null;
        private static String cacheLowerI = null;
        private static String cacheLowerJ = null;
        private static String cacheLowerO0 = null;
        private static String cacheUpperS = null;
        private static String cacheUpperT = null;
        private static String cacheUpperU = null;
        private static String cacheUpperV = null;
        private static String cacheUpperW = null;
        private static String cacheUpperX = null;
        private static String cacheUpperY = null;
        private static String cacheUpperZ = null;
        private static String cacheLowerA0 = null;
        private static String cacheLowerB0 = null;
        private static String cachedLowerC = null;
        private static String cacheLowerC0 = null;
        private static String cacheLowerD0 = null;
        private static String cacheLowerE0 = null;
        private static String cacheLowerF0 = null;
        private static String cacheLowerG0 = null;
        private static String cacheLowerH0 = null;
        private static String cacheLowerI0 = null;
        private static String cacheLowerK0 = null;
        private static String cacheLowerM0 = null;
        private static String cacheLowerQ = null;
        private static String cacheLowerU0 = null;
        private static String cacheLowerV0 = null;
        private static String cacheLowerW0 = null;
        
        public static String getCacheUpperL(){
            if (cacheUpperL != null) return cacheUpperL;
            return cacheUpperL = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperF(){
            if (cacheUpperF != null) return cacheUpperF;
            return cacheUpperF = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperC(){
            if (cacheUpperC != null) return cacheUpperC;
            return cacheUpperC = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperJ(){
            if (cacheUpperJ != null) return cacheUpperJ;
            return cacheUpperJ = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperK(){
            if (cacheUpperK != null) return cacheUpperK;
            return cacheUpperK = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperN(){
            if (cacheUpperN != null) return cacheUpperN;
            return cacheUpperN = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperQ(){
            if (cacheUpperQ != null) return cacheUpperQ;
            return cacheUpperQ = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperP(){
            if (cacheUpperP != null) return cacheUpperP;
            return cacheUpperP = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperD(){
            if (cacheUpperD != null) return cacheUpperD;
            return cacheUpperD = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperJ0(){
            if (cacheUpperJ0 != null) return cacheUpperJ0;
            return cacheUpperJ0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperI(){
            if (cacheUpperI != null) return cacheUpperI;
            return cacheUpperI = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperE0(){
            if (cacheUpperE0 != null) return cacheUpperE0;
            return cacheUpperE0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperE(){
            if (cacheUpperE != null) return cacheUpperE;
            return cacheUpperE = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperF0(){
            if (cacheUpperF0 != null) return cacheUpperF0;
            return cacheUpperF0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperM(){
            if (cacheUpperM != null) return cacheUpperM;
            return cacheUpperM = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperH0(){
            if (cacheUpperH0 != null) return cacheUpperH0;
            return cacheUpperH0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperO(){
            if (cacheUpperO != null) return cacheUpperO;
            return cacheUpperO = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperG0(){
            if (cacheUpperG0 != null) return cacheUpperG0;
            return cacheUpperG0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheUpperR(){
            if (cacheUpperR != null) return cacheUpperR;
            return cacheUpperR = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerD(){
            if (cacheLowerD != null) return cacheLowerD;
            return cacheLowerD = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerO0(){
            if (cacheLowerO0 != null) return cacheLowerO0;
            return cacheLowerO0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerU0(){
            if (cacheLowerU0 != null) return cacheLowerU0;
            return cacheLowerU0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerW0(){
            if (cacheLowerW0 != null) return cacheLowerW0;
            return cacheLowerW0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerV0(){
            if (cacheLowerV0 != null) return cacheLowerV0;
            return cacheLowerV0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerK0(){
            if (cacheLowerK0 != null) return cacheLowerK0;
            return cacheLowerK0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerQ(){
            if (cacheLowerQ != null) return cacheLowerQ;
            return cacheLowerQ = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        public static String getCacheLowerM0(){
            if (cacheLowerM0 != null) return cacheLowerM0;
            return cacheLowerM0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
    }

}
