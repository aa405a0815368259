package com.netease.mkey.core;

// Lazily decoded strings, cached after the first call
public class CoreStrings {
    private static String cachedNovemberValue = null;
    private static String cachedYankee = null;
    private static String cachedZulu = null;
    private static String cachedQuebecUrl = null;
    private static String cachedRomeoUrl = null;
    private static String cachedPapaUrl = null;
    private static String cachedJulietUrl = null;
    private static String cachedHotelUrl = null;
    private static String cachedEchoUrl = null;
    private static String cachedGolfUrl = null;
    private static String cachedBravoUrl = null;
    private static String cachedGamma = null;
    private static String cachedEpsilon = null;
    private static String cachedZeta = null;
    private static String cachedEta = null;
    private static String cachedTheta = null;
    private static String cachedIota = null;
    private static String cachedKappa = null;
    private static String cachedLambda = null;
    private static String cachedOmicron = null;
    private static String cachedLimaUrl = null;
    private static String cachedRho = null;
    private static String cachedSigma = null;
    private static String cachedUpsilon = null;
    private static String cachedBeta = null;
    private static String cachedFoxtrotUrl = null;
    private static String cachedXrayUrl = null;
    private static String cachedPi = null;
    private static String cachedCharlieUrl = null;
    private static String cachedAlphaUrl = null;
    private static String cachedUniformUrl = null;
    private static String cachedDeltaUrl = null;
    private static String cachedMikeUrl = null;
    private static String cachedKiloUrl = null;
    private static String cachedOscarUrl = null;
    private static String cachedIndiaUrl = null;
    private static String cachedSierraValue = null;
    private static String cachedPhi = null;
    private static String cachedChi = null;
    private static String cachedWhiskeyValue = null;
    private static String cachedPsi = null;
    private static String cachedOmega = null;
    private static String cachedVictorValue = null;
    private static String cachedNu = null;
    private static String cachedXi = null;

    public static String getAlphaUrl() {
        if (cachedAlphaUrl != null)
            return cachedAlphaUrl;

        return cachedAlphaUrl = getBasePrefix() +
                CryptoUtils.decryptChunksToString(
                        new byte[][]{
                        },
                        new byte[]{ },
                        new byte[]{ });
    }

    public static String getBravoUrl() {
        if (cachedBravoUrl != null)
            return cachedBravoUrl;

        return cachedBravoUrl = getBasePrefix() +
                CryptoUtils
                .decryptChunksToString(
                        new byte[][]{
                        },
                        new byte[]{ },
                        new byte[]{ });
    }

    public static String getCharlieUrl() {
        if (cachedCharlieUrl != null)
            return cachedCharlieUrl;

        return cachedCharlieUrl = getBasePrefix() +
                CryptoUtils
                        .decryptChunksToString(
                                new byte[][]{
                                },
                                new byte[]{ },
                                new byte[]{ });
    }

    public static String getDeltaUrl() {
        if (cachedDeltaUrl != null)
            return cachedDeltaUrl;
        return cachedDeltaUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getEchoUrl() {
        if (cachedEchoUrl != null)
            return cachedEchoUrl;
        return cachedEchoUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getFoxtrotUrl() {
        if (cachedFoxtrotUrl != null)
            return cachedFoxtrotUrl;
        return cachedFoxtrotUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getGolfUrl() {
        if (cachedGolfUrl != null)
            return cachedGolfUrl;
        return cachedGolfUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getHotelUrl() {
        if (cachedHotelUrl != null)
            return cachedHotelUrl;
        return cachedHotelUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getIndiaUrl() {
        if (cachedIndiaUrl != null)
            return cachedIndiaUrl;
        return cachedIndiaUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getJulietUrl() {
        if (cachedJulietUrl != null)
            return cachedJulietUrl;
        return cachedJulietUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getKiloUrl() {
        if (cachedKiloUrl != null)
            return cachedKiloUrl;
        return cachedKiloUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getLimaUrl() {
        if (cachedLimaUrl != null)
            return cachedLimaUrl;
        return cachedLimaUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getMikeUrl() {
        if (cachedMikeUrl != null)
            return cachedMikeUrl;
        return cachedMikeUrl = getBasePrefix() + CryptoUtils
                .decryptChunksToString(
                        new byte[][]{ },
                        new byte[]{ },
                        new byte[]{ });
    }

    public static String getNovemberValue() {
        if (cachedNovemberValue != null)
            return cachedNovemberValue;
        // both outer pieces are decoded before the middle one
        String head = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
        String tail = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
        return cachedNovemberValue = head +
                CryptoUtils.decryptChunksToString(
                        new byte[][]{
                        },
                        new byte[]{ },
                        new byte[]{ }) + tail;
    }

    public static String getOscarUrl() {
        if (cachedOscarUrl != null)
            return cachedOscarUrl;
        return cachedOscarUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getPapaUrl() {
        if (cachedPapaUrl != null)
            return cachedPapaUrl;
        return cachedPapaUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getQuebecUrl() {
        if (cachedQuebecUrl != null)
            return cachedQuebecUrl;
        return cachedQuebecUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getSierraAlias() {
        return getSierraValue();
    }

    public static String getRomeoUrl() {
        if (cachedRomeoUrl != null)
            return cachedRomeoUrl;
        return cachedRomeoUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getSierraValue() {
        if (cachedSierraValue != null)
            return cachedSierraValue;
        return cachedSierraValue = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getUniformUrl() {
        if (cachedUniformUrl != null)
            return cachedUniformUrl;
        return cachedUniformUrl = getBasePrefix() + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getVictorAlias() {
        return getVictorValue();
    }

    public static String getWhiskeyAlias() {
        return getWhiskeyValue();
    }

    public static String getVictorValue() {
        if (cachedVictorValue != null)
            return cachedVictorValue;
        return cachedVictorValue = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getWhiskeyValue() {
        if (cachedWhiskeyValue != null)
            return cachedWhiskeyValue;
        return cachedWhiskeyValue = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    public static String getTangoAlias() {
        return getTango();
    }

    public static String getXrayUrl() {
        if (cachedXrayUrl != null)
            return cachedXrayUrl;
        return cachedXrayUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{ },
                new byte[]{ },
                new byte[]{ });
    }
}
