package com.netease.mkey.core;

// Lazily decoded strings; each getter caches its value after the first call.
public class CoreStrings {

    private static String cachedAmber, cachedBasalt, cachedCedar, cachedDune, cachedEmber, cachedFoxtrot, cachedFlint, cachedAlpha, cachedBravo, cachedCharlie, cachedKilo;
    private static String cachedRomeo, cachedMike, cachedNovember, cachedWhiskey, cachedPapa;
    private static String cachedSierra, cachedVictor, cachedQuebec, cachedTango2;
    private static String cachedUniform, cachedDelta, cachedEcho, cachedXray, cachedYankee, cachedGolf, cachedHotel, cachedIndia, cachedJuliett, cachedLima, cachedOscar, cachedZulu;
    private static String cachedGrove, cachedHaze, cachedIris;
    private static String cachedNova, cachedLumen, cachedKite, cachedTango, cachedJade, cachedOpal;

    public static String getPapa() {
        if (cachedPapa != null) return cachedPapa;
        return cachedPapa = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getMike() {
        if (cachedMike != null) return cachedMike;
        return cachedMike = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getNovember() {
        if (cachedNovember != null) return cachedNovember;
        return cachedNovember = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getTango() {
        if (cachedTango != null) return cachedTango;
        return cachedTango = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getYankee() {
        if (cachedYankee != null) return cachedYankee;
        return cachedYankee = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }
    public static String getJadeAlias() { return getJade(); }

    public static String getJade() {
        if (cachedJade != null) return cachedJade;
        return cachedJade = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getKiteAlias() { return getKite(); }

    public static String getKite() {
        if (cachedKite != null) return cachedKite;
        return cachedKite = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getLumenAlias() { return getLumen(); }

    public static String getLumen() {
        if (cachedLumen != null) return cachedLumen;
        return cachedLumen = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getNovaAlias() { return getNova(); }

    public static String getNova() {
        if (cachedNova != null) return cachedNova;
        return cachedNova = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getOpalAlias() { return getOpal(); }

    public static String getOpal() {
        if (cachedOpal != null) return cachedOpal;
        return cachedOpal = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getXray() {
        if (cachedXray != null) return cachedXray;
        return cachedXray = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getGrove() {
        if (cachedGrove != null) return cachedGrove;
        return cachedGrove = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getFoxtrot() {
        if (cachedFoxtrot != null) return cachedFoxtrot;
        return cachedFoxtrot = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getTango2() {
        if (cachedTango2 != null) return cachedTango2;
        return cachedTango2 = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getSierra() {
        if (cachedSierra != null) return cachedSierra;
        return cachedSierra = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getHaze() {
        if (cachedHaze != null) return cachedHaze;
        return cachedHaze = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getIris() {
        if (cachedIris != null) return cachedIris;
        return cachedIris = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getQuebec() {
        if (cachedQuebec != null) return cachedQuebec;
        return cachedQuebec = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getUniform() {
        if (cachedUniform != null) return cachedUniform;
        return cachedUniform = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getRomeo() {
        if (cachedRomeo != null) return cachedRomeo;
        return cachedRomeo = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getKilo() {
        if (cachedKilo != null) return cachedKilo;
        return cachedKilo = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getVictor() {
        if (cachedVictor != null) return cachedVictor;
        return cachedVictor = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    public static String getWhiskey() {
        if (cachedWhiskey != null) return cachedWhiskey;
        return cachedWhiskey = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    private static BuildType buildType = BuildType.RELEASE;

    public static BuildType getBuildType() {
        return buildType;
    }

    public enum BuildType{
        RELEASE,DEBUG,PREVIEW
    }
}
