package com.netease.mkey.core;

// Lazily decrypted string constants, cached after first use
public class CoreStrings {
    private static String cachedLowerC = null;
    private static String cachedLowerD = null;
    private static String cachedLowerE = null;
    private static String cachedLowerF = null;
    private static String cachedLowerG = null;
    private static String cachedLowerH = null;
    private static String cachedLowerI = null;
    private static String cachedLowerJ = null;
    private static String cacheK = null;
    private static String cachedLowerZ = null;
    private static String cachedUpperA = null;
    private static String cachedLowerM0 = null;
    private static String cacheZ0 = null;

    public static String getCacheUpperA() {
        return cachedUpperA != null ? cachedUpperA :
            (cachedUpperA = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
    }

    public static String getCacheF() {
        return cachedLowerF != null ? cachedLowerF :
            (cachedLowerF = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
    }

    public static boolean isInternalBuild() {
        return false;
    }

    public enum BuildType {
        RELEASE,
        DEBUG,
        PREVIEW
    }
    
    public static class StringHolderF {
        private static String cacheA;
        public static String getCacheA() {
            if (cacheA != null) return cacheA;
            cacheA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheA;
        }
        
        private static String cacheB;
        public static String getCacheB() {
            if (cacheB != null) return cacheB;
            cacheB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheB;
        }
        
        private static String cacheC;
        private static String cacheJ;
        public static String getCacheJ() {
            if (cacheJ != null) return cacheJ;
            cacheJ = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheJ;
        }
        
        private static String cacheK;
        public static String getCacheK() {
            if (cacheK != null) return cacheK;
            cacheK = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheK;
        }
        
        private static String cacheF;
        public static String getCacheF() {
            if (cacheF != null) return cacheF;
            cacheF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheF;
        }
        
        private static String cacheG;
        public static String getCacheG() {
            if (cacheG != null) return cacheG;
            cacheG = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheG;
        }
        
        private static String cacheD;
        public static String getCacheD() {
            if (cacheD != null) return cacheD;
            cacheD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheD;
        }
        
        private static String cacheE;
        public static String getCacheE() {
            if (cacheE != null) return cacheE;
            cacheE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheE;
        }
        
        public static String getCacheC() {
            if (cacheC != null) return cacheC;
            cacheC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheC;
        }
        
        private static String cacheI;
        public static String getCacheI() {
            if (cacheI != null) return cacheI;
            cacheI = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheI;
        }
        
        private static String cacheH;
        public static String getCacheH() {
            if (cacheH != null) return cacheH;
            cacheH = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheH;
        }
    }
    
    public static class StringHolderE {
        private static String cacheA;
        public static String getCacheA() {
            if (cacheA != null) return cacheA;
            cacheA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheA;
        }
        
        private static String cacheB;
        public static String getCacheB() {
            if (cacheB != null) return cacheB;
            cacheB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheB;
        }
        
        private static String cacheC;
        public static String getCacheC() {
            if (cacheC != null) return cacheC;
            cacheC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheC;
        }
        
        private static String cacheD;
        public static String getCacheD() {
            if (cacheD != null) return cacheD;
            cacheD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheD;
        }
        
        private static String cacheE;
        public static String getCacheE() {
            if (cacheE != null) return cacheE;
            cacheE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheE;
        }
        
        private static String cacheF;
        public static String getCacheF() {
            if (cacheF != null) return cacheF;
            cacheF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheF;
        }
    }
    
    public static class StringHolderD {
        private static String cacheA;
        public static String getCacheA() {
            if (cacheA != null) return cacheA;
            cacheA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheA;
        }
        
        private static String cacheB;
        public static String getCacheB() {
            if (cacheB != null) return cacheB;
            cacheB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheB;
        }
        
        private static String cacheC;
        public static String getCacheC() {
            if (cacheC != null) return cacheC;
            cacheC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheC;
        }
        
        private static String cacheD;
        public static String getCacheD() {
            if (cacheD != null) return cacheD;
            cacheD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheD;
        }
        
        private static String cacheE;
        public static String getCacheE() {
            if (cacheE != null) return cacheE;
            cacheE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheE;
        }
    }
    
    // Cache slots for decrypted strings
    public static class LazyStrings2 {
        private static String cacheUpperA;
        private static String cacheUpperA0;
        private static String cacheUpperB;
        private static String cacheUpperB0;
        private static String cacheUpperC;
        private static String cacheUpperC0;
        private static String cacheUpperD;
        private static String cacheUpperD0;
        private static String cacheUpperE;
        private static String cacheUpperE0;
        private static String cacheUpperF;
        private static String cacheUpperF0;
        private static String cacheUpperG;
        private static String cacheUpperG0;
        private static String cacheUpperH;
        private static String cacheUpperH0;
        private static String cacheUpperI;
        private static String cacheUpperI0;
        private static String cacheUpperJ;
        private static String cacheUpperJ0;
        private static String cacheUpperK;
        private static String cacheUpperL;
        private static String cacheUpperM;
        private static String cacheUpperN;
        private static String cacheUpperO;
        private static String cacheUpperP;
        private static String cacheUpperQ;
        private static String cacheUpperR;
        private static String cacheUpperS;
        private static String cacheUpperT;
        private static String cacheUpperU;
        private static String cacheUpperV;
        private static String cacheUpperW;
        private static String cacheUpperX;
        private static String cacheUpperY;
        private static String cacheUpperZ;
        private static String cacheLowerA;
        private static String cacheLowerA0;
        private static String cacheLowerB;
        private static String cacheLowerB0;
        private static String cacheLowerC;
        private static String cacheLowerC0;
        private static String cacheLowerD;
        private static String cacheLowerD0;
        private static String cacheLowerE;
        private static String cacheLowerE0;
        private static String cacheLowerF;
        private static String cacheLowerF0;
        private static String cacheLowerG;
        private static String cacheLowerG0;
        private static String cacheLowerH;
        private static String cacheLowerH0;
        private static String cacheLowerI;
        private static String cacheLowerI0;
        private static String cachedLowerJ;
        private static String cacheLowerJ0;
        private static String cacheLowerK;
        private static String cacheLowerK0;
        private static String cacheLowerL;
        private static String cacheLowerL0;
        private static String cacheLowerM;
        private static String cacheLowerM0;
        private static String cacheLowerN;
        private static String cacheLowerN0;
        private static String cacheLowerO;
        private static String cacheLowerO0;
        private static String cacheLowerP;
        private static String cacheLowerP0;
        private static String cacheLowerQ;
        private static String cacheLowerQ0;
        private static String cacheLowerR;
        private static String cacheLowerR0;
        private static String cacheLowerS;
        private static String cacheLowerS0;
        private static String cacheLowerT;
        private static String cacheLowerT0;
        private static String cacheLowerU;
        private static String cacheLowerU0;
        private static String cacheLowerV;
        private static String cacheLowerV0;
        private static String cacheLowerW;
        private static String cacheLowerW0;
        private static String cacheLowerX;
        private static String cacheLowerX0;
        private static String cachedLowerY2;
        private static String cacheLowerY0;
        private static String cacheLowerZ;
        private static String cacheLowerZ0;
    }
}
