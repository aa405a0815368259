/*
 * Supplies the program's fixed strings, server addresses and request parameter names. Each is
 * decoded at run time by CryptoUtils.decryptChunksToString from three byte arrays, and most are
 * kept in a static field so that later calls skip the decode. Most outer getters put getBasePrefix
 * in front of their own piece. getBasePrefix is itself cached and joins getRootPrefix (the
 * mkey.server.root system property, or its default) to a decoded segment, so such an address reads
 * root + segment + piece. The nested holder and LazyStrings classes follow the same lazy pattern
 * without any prefix, each getter filling a private static slot of its own class. Alias methods
 * forward to another getter and share its slot.
 */
package com.netease.mkey.core;

/**
 * Has no instance state: every field and getter is static, so each cache is shared by all callers
 * in the JVM and lasts as long as the class stays loaded. Nothing in this class clears a slot once
 * it is filled, so each cached value is fixed for the life of the class.
 */
public class CoreStrings {
    
    /**
     * 构建类型枚举
     */
    public enum BuildType {
        RELEASE,    // 正式版本
        DEBUG,      // 调试版本
        PREVIEW     // 预览版本
    }
    /**
     * Starts as RELEASE, and no code in this class assigns it afterwards. Because the field is
     * private, getBuildType hands back RELEASE, and DEBUG and PREVIEW are never selected by
     * anything here.
     */
    private static BuildType buildType = BuildType.RELEASE;
    // 以下字段为延迟拼接的字符串缓存，首次访问时计算
    private static String cachedLowerB = null;
    private static String cachedLowerC = null;
    private static String cacheD = null;
    private static String cachedLowerE = null;
    private static String cachedLowerF = null;
    private static String cachedLowerG = null;
    private static String cachedLowerH = null;
    private static String cachedLowerI = null;
    private static String cachedLowerJ = null;
    private static String cachedLowerK = null;
    private static String cachedLowerL = null;
    private static String cachedLowerM = null;
    private static String cachedLowerN = null;
    private static String cachedLowerO = null;
    private static String cachedLowerP = null;
    private static String cache07 = null;
    private static String cachedLowerR = null;
    private static String cachedLowerS = null;
    private static String cachedLowerT = null;
    private static String cachedLowerU = null;
    private static String cachedLowerV = null;
    private static String cache08 = null;
    private static String cachedLowerX = null;
    private static String cachedLowerY = null;
    private static String cache09 = null;
    private static String cachedUpperA = null;
    private static String cachedB = null;
    private static String cachedC = null;
    private static String cachedUpperD = null;
    private static String cachedUpperE = null;
    private static String cachedUpperF = null;
    private static String cachedUpperG = null;
    private static String cachedUpperH = null;
    private static String cachedUpperI = null;
    private static String cachedUpperJ = null;
    private static String cachedUpperK = null;
    private static String cachedUpperL = null;
    private static String cachedUpperM = null;
    private static String cachedUpperN = null;
    private static String cache15 = null;
    private static String cache16 = null;
    private static String cachedUpperQ = null;
    private static String cachedUpperR = null;
    private static String cachedUpperS = null;
    private static String cachedUpperT = null;
    private static String cache21 = null;
    private static String cachedUpperV = null;
    private static String cache23 = null;
    private static String cache24 = null;
    private static String cache25 = null;
    private static String cachedUpperZ = null;
    private static String cachedLowerA0 = null;
    private static String cachedLowerB0 = null;
    private static String cachedLowerC0 = null;
    private static String cachedLowerD0 = null;
    private static String cachedLowerE0 = null;
    private static String cachedLowerF0 = null;
    private static String cachedLowerG0 = null;
    private static String cachedLowerH0 = null;
    private static String cachedLowerI0 = null;
    private static String cachedLowerJ0 = null;
    private static String cachedLowerK0 = null;
    private static String cachedLowerL0 = null;
    private static String cacheM0 = null;
    private static String cachedLowerN0 = null;
    private static String cache32 = null;
    private static String cachedLowerP0 = null;
    private static String cachedLowerQ0 = null;
    private static String cacheR0 = null;
    private static String cacheS0 = null;
    private static String cachedLowerT0 = null;
    private static String cacheU0 = null;
    private static String cacheV0 = null;
    private static String cache33 = null;
    private static String cachedLowerX0 = null;
    private static String cachedLowerY0 = null;
    private static String cachedLowerZ0 = null;
    private static String cachedUpperA0 = null;
    private static String cachedUpperB0 = null;
    private static String cachedUpperC0 = null;
    private static String cachedUpperD0 = null;
    private static String cachedUpperE0 = null;
    private static String cachedUpperF0 = null;
    private static String cachedUpperG0 = null;
    private static String cachedUpperH0 = null;
    private static String cachedUpperI0 = null;
    private static String cachedUpperJ0 = null;
    private static String cachedUpperK0 = null;
    private static String cachedUpperL0 = null;
    private static String cachedUpperM0 = null;
    private static String cachedUpperN0 = null;
    private static String cachedUpperO0 = null;
    private static String cachedUpperP0 = null;
    private static String cachedUpperQ0 = null;
    private static String cachedUpperR0 = null;
    private static String cachedUpperS0 = null;

    /**
     * Builds root + segment + this getter's decoded piece and keeps the result in cachedB. Java
     * evaluates the left operand of + first, so on the very first call getBasePrefix, with its own
     * decode, runs before this piece is decoded. LazyStrings2 has a field also named cachedB,
     * which its getCacheLowerP fills, and that field is unrelated to this one.
     */
    public static String getCachedText27() {
        // A non-null slot means the value is already built. String + never yields null, so after
        // one call that completes, this check always succeeds and the decode is not repeated.
        if (cachedB != null) return cachedB;
        cachedB = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedB;
    }
    /**
     * Same shape as getCachedText27, but the value is kept in cachedUpperI. The number in the
     * getter's name and the letter in the slot's name do not correspond, and only this method
     * writes that slot, so the pairing has to be read from the code.
     */
    public static String getCachedText34() {
        if (cachedUpperI != null) return cachedUpperI;
        cachedUpperI = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedUpperI;
    }
    /**
     * Stores its value in cachedC. As an example with symbolic parts, root "r/", segment "s/" and
     * piece "p" give "r/s/p" on the first call, and every later call returns that same object.
     */
    public static String getCachedText28() {
        if (cachedC != null) return cachedC;
        cachedC = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedC;
    }
    /**
     * Stores its value in cache08. If the decode throws, nothing is assigned, so the slot stays
     * null and the next call tries the whole build again. That retry also covers getBasePrefix if
     * the base had not yet been built.
     */
    public static String getCachedText22() {
        if (cache08 != null) return cache08;
        cache08 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache08;
    }
    /**
     * Keeps its result in cache24. If any other getter has already built the base, the first call
     * here decodes only this getter's own piece and reuses the cached base.
     */
    public static String getCachedText49() {
        if (cache24 != null) return cache24;
        cache24 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache24;
    }
    /**
     * Fills the outer cachedLowerM with a prefixed value. LazyStrings and LazyStrings2 each
     * declare a field of the same name, filled by their getCachedString1 and getCachedLowerM
     * without a base, so the three hold unrelated values.
     */
    public static String getCachedText12() {
        if (cachedLowerM != null) return cachedLowerM;
        cachedLowerM = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedLowerM;
    }
    /**
     * Slot cache23. The base is cached, so setting mkey.server.root after the base has been built
     * does not change what this getter returns, even on its first call.
     */
    public static String getCachedText48() {
        if (cache23 != null) return cache23;
        cache23 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache23;
    }
    /**
     * Writes cache09 once. Two results of this getter are the identical String, but a value of
     * equal text built elsewhere is a different object, so comparisons should go through equals.
     */
    public static String getCachedText25() {
        if (cache09 != null) return cache09;
        cache09 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache09;
    }
    /**
     * Slot cache25. The returned text begins with the whole base, so its length is the base's
     * length plus the decoded piece's length. For example, a 20-character base and a 6-character
     * piece give 26 characters.
     */
    public static String getCachedText50() {
        if (cache25 != null) return cache25;
        cache25 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache25;
    }
    /**
     * Keeps its value in cacheV0 and returns the field it has just written, so the first caller
     * and all later ones share one object.
     */
    public static String getCachedText73() {
        if (cacheV0 != null) return cacheV0;
        cacheV0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheV0;
    }
    /**
     * The outer cachedLowerF0. LazyStrings2 has its own cachedLowerF0, filled by its
     * getCachedLowerF0 with no base, and this getter neither reads nor writes it.
     */
    public static String getCachedText57() {
        if (cachedLowerF0 != null) return cachedLowerF0;
        cachedLowerF0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedLowerF0;
    }
    /**
     * Slot cacheM0. The first call costs one decode for this piece. If the base is still unbuilt,
     * it costs one more decode plus a property read as well.
     */
    public static String getCachedText64() {
        if (cacheM0 != null) return cacheM0;
        cacheM0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheM0;
    }
    /**
     * Slot cacheS0. The order in which getters are declared has no effect, because each getter
     * fills its slot only when it is first called.
     */
    public static String getCachedText70() {
        if (cacheS0 != null) return cacheS0;
        cacheS0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheS0;
    }
    /**
     * Slot cache33. It is built on the same base as its neighbours, so all these values share one
     * leading prefix and differ only in their trailing pieces.
     */
    public static String getCachedText74() {
        if (cache33 != null) return cache33;
        cache33 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache33;
    }
    /**
     * Slot cacheU0. A failure inside getBasePrefix propagates out of this getter before its own
     * piece is decoded, and it leaves both slots null.
     */
    public static String getCachedText72() {
        if (cacheU0 != null) return cacheU0;
        cacheU0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheU0;
    }
    /**
     * Slot cacheD, a different field from the outer cachedLowerD and from the nested classes'
     * cachedLowerD. Only this getter writes it.
     */
    public static String getCachedText3() {
        if (cacheD != null) return cacheD;
        cacheD = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheD;
    }
    /**
     * Slot cache15. As a worked case, a 20-character base and a 5-character piece give a
     * 25-character value, which is built once and then kept.
     */
    public static String getCachedText40() {
        if (cache15 != null) return cache15;
        cache15 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache15;
    }
    /**
     * Slot cache07. The value depends on the root only through the cached base, so it reflects the
     * property as it stood when the base was first built.
     */
    public static String getCachedText16() {
        if (cache07 != null) return cache07;
        cache07 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache07;
    }
    /**
     * Slot cache16. Like each getCachedText method, it takes no arguments, so one cached value per
     * getter covers every call.
     */
    public static String getCachedText41() {
        if (cache16 != null) return cache16;
        cache16 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache16;
    }
    /**
     * The outer cachedLowerG0, which holds a prefixed value. LazyStrings2.getCachedLowerG0 and
     * LazyStrings.getLowerGZero fill their own fields of that name, with no base.
     */
    public static String getCachedText58() {
        if (cachedLowerG0 != null) return cachedLowerG0;
        cachedLowerG0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cachedLowerG0;
    }
    /**
     * Slot cache21. It is filled on the first call that completes and then returned as stored.
     */
    public static String getCachedText46() {
        if (cache21 != null) return cache21;
        cache21 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache21;
    }
    /**
     * Slot cacheR0. Before the first call the slot reads null, and the check at the top treats
     * null as not yet built.
     */
    public static String getCachedText69() {
        if (cacheR0 != null) return cacheR0;
        cacheR0 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cacheR0;
    }
    /**
     * Slot cache32, built the same way as the rest of this getCachedText group: cached base first,
     * then the decoded piece.
     */
    public static String getCachedText66() {
        if (cache32 != null) return cache32;
        cache32 = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, 
            new byte[]{}, 
            new byte[]{});
        return cache32;
    }
    /**
     * Holds head + middle + tail from getNovemberValue. Unlike the address slots around it, this
     * value never carries the base.
     */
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

    /**
     * Joins the base to its decoded piece and stores the result in cachedAlphaUrl within the
     * return statement. The value of the assignment is what the caller receives.
     */
    public static String getAlphaUrl() {
        if (cachedAlphaUrl != null)
            return cachedAlphaUrl;

        // The assignment sits inside return, so the slot is set and the same String is handed back
        // in a single expression, with no second read of the field.
        return cachedAlphaUrl = getBasePrefix() +
                CryptoUtils.decryptChunksToString(
                        new byte[][]{
                        },
                        new byte[]{ },
                        new byte[]{ });
    }

    /**
     * Slot cachedBravoUrl. Only its line layout differs from getAlphaUrl: evaluation is identical,
     * with the base first and this piece second.
     */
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

    /**
     * Slot cachedCharlieUrl. On a first call with the base still unbuilt, the base is assembled
     * before this piece, so an error thrown there leaves this slot untouched.
     */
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

    /**
     * Slot cachedDeltaUrl. As a worked case, base "r/s/" and piece "d" yield "r/s/d", and later
     * calls return that stored object.
     */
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

    /**
     * Slot cachedEchoUrl. It is computed lazily, so an address that is never requested is never
     * decoded.
     */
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

    /**
     * Slot cachedFoxtrotUrl, separate from the cachedFoxtrot that getFoxtrot fills. The two decode
     * different arrays and are cached apart, even though both carry the base.
     */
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

    /**
     * Slot cachedGolfUrl. After the first call the value is fixed, because both the base and the
     * decoded piece are fixed.
     */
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

    /**
     * Slot cachedHotelUrl. No argument influences the result; only the root read when the base was
     * first built does.
     */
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

    /**
     * Slot cachedIndiaUrl. The base is fetched through getBasePrefix rather than read from its
     * field, so a first call here builds the base if nothing else has yet.
     */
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

    /**
     * Slot cachedJulietUrl. After the first call that completes, every call returns the cached
     * reference at once.
     */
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

    /**
     * Slot cachedKiloUrl, independent of the cachedKilo that getKilo writes. Changing one getter's
     * arrays leaves the other getter's value as it was.
     */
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

    /**
     * Slot cachedLimaUrl. The result is the base followed directly by this getter's piece, with
     * nothing inserted between them, so any separator must already end the base or begin the
     * piece.
     */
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

    /**
     * Slot cachedMikeUrl. getMike keeps a different value in cachedMike, and both are prefixed by
     * the same base.
     */
    public static String getMikeUrl() {
        if (cachedMikeUrl != null)
            return cachedMikeUrl;
        return cachedMikeUrl = getBasePrefix() + CryptoUtils
                .decryptChunksToString(
                        new byte[][]{ },
                        new byte[]{ },
                        new byte[]{ });
    }

    /**
     * Returns three decoded pieces joined as head + middle + tail, cached in cachedNovemberValue.
     * Unlike getNovember, it has no base in front.
     */
    public static String getNovemberValue() {
        if (cachedNovemberValue != null)
            return cachedNovemberValue;
        // both outer pieces are decoded before the middle one
        String head = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
        // Kept in a local until the middle piece has been decoded, so that the final string can be
        // assembled and stored in one expression.
        String tail = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
        // With head "h", middle "m" and tail "t", the stored value is "hmt". If any of the three
        // decodes throws, nothing is stored, and the next call starts again from head.
        return cachedNovemberValue = head +
                CryptoUtils.decryptChunksToString(
                        new byte[][]{
                        },
                        new byte[]{ },
                        new byte[]{ }) + tail;
    }

    /**
     * Slot cachedOscarUrl. It is built as base plus piece, like its neighbours.
     */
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

    /**
     * Slot cachedPapaUrl, kept apart from the cachedPapa used by getPapa. The two getters decode
     * different arrays.
     */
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

    /**
     * Slot cachedQuebecUrl. getQuebec keeps a separately decoded, prefixed value in cachedQuebec.
     */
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

    /**
     * Forwards to getSierraValue and adds nothing, so both names return the identical cached
     * object. Unlike getSierra, neither of them carries the base.
     */
    public static String getSierraAlias() {
        return getSierraValue();
    }

    /**
     * Slot cachedRomeoUrl. getRomeo builds a different prefixed value in cachedRomeo.
     */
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

    /**
     * Decodes with no base in front and stores the result in cachedSierraValue. Without
     * concatenation, a null decode would leave the slot null, and each call would decode again.
     */
    public static String getSierraValue() {
        if (cachedSierraValue != null)
            return cachedSierraValue;
        return cachedSierraValue = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    /**
     * Slot cachedUniformUrl. getUniform fills cachedUniform with its own prefixed piece.
     */
    public static String getUniformUrl() {
        if (cachedUniformUrl != null)
            return cachedUniformUrl;
        return cachedUniformUrl = getBasePrefix() + CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    /**
     * Forwards to the unprefixed getVictorValue, not to getVictor, which adds the base.
     */
    public static String getVictorAlias() {
        return getVictorValue();
    }

    /**
     * Forwards to getWhiskeyValue, so it returns the decoded text alone. getWhiskey is the
     * prefixed counterpart.
     */
    public static String getWhiskeyAlias() {
        return getWhiskeyValue();
    }

    /**
     * Unprefixed decode kept in cachedVictorValue. getVictorAlias also reaches this slot, so
     * whichever name is called first triggers the single decode.
     */
    public static String getVictorValue() {
        if (cachedVictorValue != null)
            return cachedVictorValue;
        return cachedVictorValue = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    /**
     * Unprefixed decode kept in cachedWhiskeyValue, the same slot that getWhiskeyAlias reaches.
     */
    public static String getWhiskeyValue() {
        if (cachedWhiskeyValue != null)
            return cachedWhiskeyValue;
        return cachedWhiskeyValue = CryptoUtils.decryptChunksToString(
                new byte[][]{
                },
                new byte[]{ },
                new byte[]{ });
    }

    /**
     * Forwards to getTango, which is unprefixed and uses slot cachedTango. It does not reach
     * getTango2, which adds the base.
     */
    public static String getTangoAlias() {
        return getTango();
    }

    /**
     * Slot cachedXrayUrl. getXray keeps a separate prefixed value in cachedXray.
     */
    public static String getXrayUrl() {
        if (cachedXrayUrl != null)
            return cachedXrayUrl;
        return cachedXrayUrl = getBasePrefix()
                + CryptoUtils.decryptChunksToString(
                new byte[][]{ },
                new byte[]{ },
                new byte[]{ });
    }

    /**
     * Slots for the short-named getters below. A name here that resembles a Url or Value slot
     * above is still a distinct field with its own decode.
     */
    private static String cachedAmber, cachedBasalt, cachedCedar, cachedDune, cachedEmber, cachedFoxtrot, cachedFlint, cachedAlpha, cachedBravo, cachedCharlie, cachedKilo;
    private static String cachedRomeo, cachedMike, cachedNovember, cachedWhiskey, cachedPapa;
    private static String cachedSierra, cachedVictor, cachedQuebec, cachedTango2;
    private static String cachedUniform, cachedDelta, cachedEcho, cachedXray, cachedGolf, cachedHotel, cachedIndia, cachedJuliett, cachedLima, cachedOscar;
    private static String cachedGrove, cachedHaze, cachedIris;
    private static String cachedNova, cachedLumen, cachedKite, cachedTango, cachedJade, cachedOpal;

    /**
     * Prefixed value: the base followed by this getter's decoded piece, kept in cachedPapa.
     */
    public static String getPapa() {
        if (cachedPapa != null) return cachedPapa;
        return cachedPapa = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value in cachedMike, unrelated to cachedMikeUrl.
     */
    public static String getMike() {
        if (cachedMike != null) return cachedMike;
        return cachedMike = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Unlike getNovemberValue, this is one decoded piece after the base, cached in cachedNovember.
     */
    public static String getNovember() {
        if (cachedNovember != null) return cachedNovember;
        return cachedNovember = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * No base: the decoded text alone, cached in cachedTango and shared with getTangoAlias.
     */
    public static String getTango() {
        if (cachedTango != null) return cachedTango;
        return cachedTango = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedYankee, one of the slots declared just above getAlphaUrl.
     */
    public static String getYankee() {
        if (cachedYankee != null) return cachedYankee;
        return cachedYankee = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }
    /**
     * One-line forwarder. It shares getJade's slot and therefore its single decode.
     */
    public static String getJadeAlias() { return getJade(); }

    /**
     * Unprefixed decode kept in cachedJade. The alias above calls straight into this method.
     */
    public static String getJade() {
        if (cachedJade != null) return cachedJade;
        return cachedJade = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Returns whatever getKite returns, triggering that getter's decode on first use.
     */
    public static String getKiteAlias() { return getKite(); }

    /**
     * Unprefixed and cached in cachedKite. Calling through the alias or directly gives the same
     * object.
     */
    public static String getKite() {
        if (cachedKite != null) return cachedKite;
        return cachedKite = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Forwards to getLumen without adding a prefix.
     */
    public static String getLumenAlias() { return getLumen(); }

    /**
     * The decoded text alone, stored in cachedLumen on the first call that completes.
     */
    public static String getLumen() {
        if (cachedLumen != null) return cachedLumen;
        return cachedLumen = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Forwards to getNova, so both names reach one cache.
     */
    public static String getNovaAlias() { return getNova(); }

    /**
     * Unprefixed and cached in cachedNova. The first call through either name fills the slot.
     */
    public static String getNova() {
        if (cachedNova != null) return cachedNova;
        return cachedNova = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Forwards to getOpal and shares its slot.
     */
    public static String getOpalAlias() { return getOpal(); }

    /**
     * Unprefixed and cached in cachedOpal. It is the last of the alias-backed getters in this
     * group.
     */
    public static String getOpal() {
        if (cachedOpal != null) return cachedOpal;
        return cachedOpal = CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value in cachedXray, decoded separately from getXrayUrl.
     */
    public static String getXray() {
        if (cachedXray != null) return cachedXray;
        return cachedXray = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedGrove after the first call.
     */
    public static String getGrove() {
        if (cachedGrove != null) return cachedGrove;
        return cachedGrove = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value in cachedFoxtrot. getFoxtrotUrl holds a different one in cachedFoxtrotUrl.
     */
    public static String getFoxtrot() {
        if (cachedFoxtrot != null) return cachedFoxtrot;
        return cachedFoxtrot = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Unlike getTango, this adds the base. Its slot, cachedTango2, is declared with the sierra and
     * victor slots.
     */
    public static String getTango2() {
        if (cachedTango2 != null) return cachedTango2;
        return cachedTango2 = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed counterpart of getSierraValue, cached separately in cachedSierra. getSierraAlias
     * does not reach it.
     */
    public static String getSierra() {
        if (cachedSierra != null) return cachedSierra;
        return cachedSierra = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedHaze.
     */
    public static String getHaze() {
        if (cachedHaze != null) return cachedHaze;
        return cachedHaze = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedIris.
     */
    public static String getIris() {
        if (cachedIris != null) return cachedIris;
        return cachedIris = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedQuebec.
     */
    public static String getQuebec() {
        if (cachedQuebec != null) return cachedQuebec;
        return cachedQuebec = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedUniform.
     */
    public static String getUniform() {
        if (cachedUniform != null) return cachedUniform;
        return cachedUniform = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedRomeo.
     */
    public static String getRomeo() {
        if (cachedRomeo != null) return cachedRomeo;
        return cachedRomeo = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed value cached in cachedKilo.
     */
    public static String getKilo() {
        if (cachedKilo != null) return cachedKilo;
        return cachedKilo = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed counterpart of getVictorValue. getVictorAlias reaches getVictorValue, not this
     * getter.
     */
    public static String getVictor() {
        if (cachedVictor != null) return cachedVictor;
        return cachedVictor = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * Prefixed counterpart of getWhiskeyValue. Callers of getWhiskeyAlias do not reach this one.
     */
    public static String getWhiskey() {
        if (cachedWhiskey != null) return cachedWhiskey;
        return cachedWhiskey = getBasePrefix() + CryptoUtils.decryptChunksToString(
            new byte[][]{},
            new byte[]{},
            new byte[]{}
        );
    }

    /**
     * A plain read of the private field. Since nothing here changes the field, callers see
     * RELEASE.
     */
    public static BuildType getBuildType() {
        return buildType;
    }
    private static String cacheF = null;
    private static String cacheM = null;
    private static String cacheN = null;
    private static String cacheO = null;
    private static String cacheP = null;
    private static String cacheQ = null;
    private static String cacheR = null;
    private static String cacheS = null;
    private static String cacheU = null;
    private static String cacheV = null;
    private static String cacheW = null;
    private static String cacheX = null;
    private static String cacheN0 = null;
    private static String cacheO0 = null;
    private static String cacheQ0 = null;
    private static String cacheT0 = null;
    private static String cacheW0 = null;
    private static String cacheX0 = null;
    private static String cacheY0 = null;

    private static String cacheJ0 = null;

    /**
     * Builds base + decoded piece into locals and only then stores the result in cacheJ0, so an
     * exception during either step leaves the slot null.
     */
    public static String getCacheJ0() {
        if (cacheJ0 != null) return cacheJ0;
        // o and e fill the second and third argument positions, the ones getBasePrefix names
        // offsets and keys.
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        // The base is fetched before the decode, because + evaluates its left side first.
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        // Stored before v is returned, so the slot and the caller hold the same object.
        cacheJ0 = v;
        return v;
    }

    private static String cacheH0 = null;

    /**
     * Same local-variable build as getCacheJ0, with the result kept in cacheH0.
     */
    public static String getCacheH0() {
        if (cacheH0 != null) return cacheH0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheH0 = v;
        return v;
    }

    /**
     * Builds and caches the common prefix that most outer getters place before their own piece,
     * and that the uncached request addresses below use too.
     */
    public static String getBasePrefix() {
        // Once the slot is set, later calls return at once and never consult getRootPrefix again.
        if (cachedLowerB != null) return cachedLowerB;
        byte[][] chunks = new byte[][] {};
        byte[] offsets = new byte[] {};
        byte[] keys = new byte[] {};
        // The segment is decoded before the root is read, so a failing decode leaves the system
        // property unread and the slot null.
        String basePrefix = CryptoUtils.decryptChunksToString(chunks, offsets, keys);
        // With root "r/" and segment "s/", "r/s/" is stored. A later change to mkey.server.root
        // leaves this value, and every cached value built from it, unchanged.
        cachedLowerB = getRootPrefix() + basePrefix;
        return cachedLowerB;
    }

    private static String cacheE = null;

    /**
     * Local-variable build kept in cacheE. The outer cachedLowerE, cachedUpperE and cacheUpperE
     * are each separate fields.
     */
    public static String getCacheE() {
        if (cacheE != null) return cacheE;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheE = v;
        return v;
    }

    private static String cacheUpperE = null;

    /**
     * Prefixed value in cacheUpperE, a different field from the cachedUpperE declared near the
     * top. LazyStrings2.getCacheUpperE keeps an unprefixed value of its own.
     */
    public static String getCacheUpperE() {
        if (cacheUpperE != null) return cacheUpperE;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperE = v;
        return v;
    }

    private static String cacheJ = null;

    /**
     * Prefixed value in cacheJ. getCacheJ0 keeps a separate one in cacheJ0.
     */
    public static String getCacheJ() {
        if (cacheJ != null) return cacheJ;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheJ = v;
        return v;
    }

    private static String cacheUpperF0 = null;

    /**
     * Prefixed value in cacheUpperF0. LazyStrings2.getCacheUpperF0 fills its own field of that
     * name, with no base.
     */
    public static String getCacheUpperF0() {
        if (cacheUpperF0 != null) return cacheUpperF0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperF0 = v;
        return v;
    }

    private static String cacheK0 = null;

    /**
     * Prefixed value in cacheK0, built through the same two locals as its neighbours.
     */
    public static String getCacheK0() {
        if (cacheK0 != null) return cacheK0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheK0 = v;
        return v;
    }

    private static String cacheH = null;

    /**
     * Prefixed value in cacheH, distinct from the cacheH0 that getCacheH0 fills.
     */
    public static String getCacheH() {
        if (cacheH != null) return cacheH;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheH = v;
        return v;
    }

    /**
     * Forwards to the outer getCacheUpperI0, which has no base. LazyStrings2 has a getCacheUpperI0
     * of its own that this method does not call.
     */
    public static String getAliasX0() {
        return getCacheUpperI0();
    }

    private static String cacheL0 = null;

    /**
     * Prefixed value in cacheL0.
     */
    public static String getCacheL0() {
        if (cacheL0 != null) return cacheL0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheL0 = v;
        return v;
    }

    private static String cacheUpperH0 = null;

    /**
     * Prefixed value in cacheUpperH0. LazyStrings2.getCacheUpperH0 is a separate getter and adds
     * no prefix.
     */
    public static String getCacheUpperH0() {
        if (cacheUpperH0 != null) return cacheUpperH0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperH0 = v;
        return v;
    }

    private static String cacheI = null;

    /**
     * Prefixed value in cacheI.
     */
    public static String getCacheI() {
        if (cacheI != null) return cacheI;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheI = v;
        return v;
    }

    private static String cacheUpperR = null;

    /**
     * Prefixed value in cacheUpperR. Inside this outer method the bare name reaches the outer
     * field, not LazyStrings2's cacheUpperR.
     */
    public static String getCacheUpperR() {
        if (cacheUpperR != null) return cacheUpperR;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperR = v;
        return v;
    }

    private static String cacheP0 = null;

    /**
     * Prefixed value in cacheP0.
     */
    public static String getCacheP0() {
        if (cacheP0 != null) return cacheP0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheP0 = v;
        return v;
    }

    private static String cacheUpperQ = null;

    /**
     * Prefixed value in cacheUpperQ. LazyStrings2.getCacheUpperQ keeps an unprefixed one apart
     * from it.
     */
    public static String getCacheUpperQ() {
        if (cacheUpperQ != null) return cacheUpperQ;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperQ = v;
        return v;
    }

    /**
     * Forwards to the outer getCacheUpperM0, so it returns decoded text with no base, and it
     * shares that getter's cache.
     */
    public static String getAliasU0() {
        return getCacheUpperM0();
    }

    private static String cacheUpperS = null;

    /**
     * Prefixed value in cacheUpperS. LazyStrings2.getCacheUpperS stores an unprefixed value in its
     * cachedLowerF instead.
     */
    public static String getCacheUpperS() {
        if (cacheUpperS != null) return cacheUpperS;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperS = v;
        return v;
    }

    private static String cacheUpperM0 = null;

    // 不带公共前缀
    public static String getCacheUpperM0() {
        // The result goes into cacheUpperM0 and is shared with getAliasU0. With no concatenation,
        // a null decode would leave the slot null and be retried on each call.
        if (cacheUpperM0 != null) return cacheUpperM0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperM0 = v;
        return v;
    }

    private static String cacheUpperT = null;

    /**
     * Prefixed value in cacheUpperT. LazyStrings2.getCacheUpperT is unprefixed and uses that
     * class's cachedLowerE.
     */
    public static String getCacheUpperT() {
        if (cacheUpperT != null) return cacheUpperT;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperT = v;
        return v;
    }

    private static String cacheK = null;

    /**
     * Prefixed value in cacheK, kept apart from cacheK0.
     */
    public static String getCacheK() {
        if (cacheK != null) return cacheK;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheK = v;
        return v;
    }

    private static String cacheB0 = null;

    /**
     * Prefixed value in cacheB0.
     */
    public static String getCacheB0() {
        if (cacheB0 != null) return cacheB0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheB0 = v;
        return v;
    }

    private static String cacheUpperJ = null;

    /**
     * Prefixed value in cacheUpperJ.
     */
    public static String getCacheUpperJ() {
        if (cacheUpperJ != null) return cacheUpperJ;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperJ = v;
        return v;
    }

    private static String cacheUpperG0 = null;

    /**
     * Prefixed value in cacheUpperG0.
     */
    public static String getCacheUpperG0() {
        if (cacheUpperG0 != null) return cacheUpperG0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperG0 = v;
        return v;
    }

    private static String cacheUpperI0 = null;

    // 不带公共前缀
    public static String getCacheUpperI0() {
        // Shared with getAliasX0. Nothing is concatenated, so this is the decoded text exactly as
        // CryptoUtils returns it.
        if (cacheUpperI0 != null) return cacheUpperI0;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperI0 = v;
        return v;
    }

    private static String cacheT = null;

    /**
     * Prefixed value in cacheT.
     */
    public static String getCacheT() {
        if (cacheT != null) return cacheT;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheT = v;
        return v;
    }

    private static String cacheUpperM = null;

    /**
     * Prefixed value in cacheUpperM, whereas getCacheUpperM0 has no prefix.
     */
    public static String getCacheUpperM() {
        if (cacheUpperM != null) return cacheUpperM;
        byte[] o = new byte[] {};
        byte[] e = new byte[] {};
        String v = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][] {}, o, e);
        cacheUpperM = v;
        return v;
    }
    private static String cachedLowerD = null;
    private static String cachedLowerZ = null;
    private static String cachedLowerM0 = null;
    private static String cacheZ0 = null;

    /**
     * Conditional form of the same cache. It returns cachedUpperA if set; otherwise it assigns
     * base + piece and yields the value of that assignment.
     */
    public static String getCacheUpperA() {
        return cachedUpperA != null ? cachedUpperA :
            (cachedUpperA = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
    }

    /**
     * Fills cachedLowerF, not the cacheF field declared lower in the class. Once it is set, the
     * conditional returns the stored value.
     */
    public static String getCacheF() {
        return cachedLowerF != null ? cachedLowerF :
            (cachedLowerF = getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
    }

    // The token's own requests, each at its address under the base: the SMS code for activation,
    // activation, recovery, renewal, and binding an account (its SMS code too) and unbinding it.
    public static String getActivationCodeUrl() {
        // No slot: each call decodes this piece again and returns a new String, though the base
        // part comes from the cache.
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Rebuilt on every call, like the other request addresses here. Each call gives equal text but
     * a new object, so results should be compared with equals rather than ==.
     */
    public static String getActivationUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached. The base it joins was fixed when getBasePrefix first ran.
     */
    public static String getRecoverUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached. A failing decode here throws on that call only, and nothing is remembered for the
     * next call.
     */
    public static String getRenewUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached base + piece, rebuilt on each call.
     */
    public static String getBindUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached, like getBindUrl, but with its own decoded piece.
     */
    public static String getBindCodeUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached base + piece. It is the last of the token's request addresses.
     */
    public static String getUnbindUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    // Face verification's requests, each at its address under the base: starting a detection (its
    // token, colours and actions), the upload tokens for its files, and submitting the uploaded files.
    public static String getBioDetectInitUrl() {
        // Uncached: it decodes its piece on every call and joins it to the cached base.
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached base + piece, decoded afresh each time.
     */
    public static String getUploadTokenUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    /**
     * Uncached base + piece. It shares the base with every other prefixed getter in the class.
     */
    public static String getBioDetectSubmitUrl() {
        return getBasePrefix() + CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    // The root of the server addresses: a setting pointing at this machine (system property "mkey.server.root").
    public static String getRootPrefix() {
        // Read on every call, with the default used when the property is unset. getBasePrefix
        // calls this only while building the base, so later changes to the property reach direct
        // callers only.
        return System.getProperty("mkey.server.root", "http://127.0.0.1:8080/");
    }

    /**
     * Returns the constant false, independent of buildType.
     */
    public static boolean isInternalBuild() {
        return false;
    }
    
    // The holders as AccountApi reaches them.
    public static final StringHolderD stringHolderD = new StringHolderD();
    /**
     * Every holder member is static, so these instances carry no state. Calling through them or
     * through the class name reaches the same caches.
     */
    public static final StringHolderE stringHolderE = new StringHolderE();
    /**
     * Created during CoreStrings's class initialization, as the last of the three holder
     * instances.
     */
    public static final StringHolderF stringHolderF = new StringHolderF();

    /**
     * Each getter decodes one name with no base and caches it in a slot of this nested class.
     * These slots are separate from outer and sibling fields that share their letters.
     */
    public static class StringHolderF {
        private static String cacheA;
        /**
         * Unprefixed and cached in this holder's cacheA.
         */
        public static String getCodeKey() {
            if (cacheA != null) return cacheA;
            cacheA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheA;
        }
        
        private static String cacheB;
        /**
         * Cached in this holder's cacheB. StringHolderE and StringHolderD each declare their own
         * cacheB.
         */
        public static String getMessageKey() {
            if (cacheB != null) return cacheB;
            cacheB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheB;
        }
        
        /**
         * Declared here but read by getLockTypeKey further down. In this holder, each slot is
         * written by exactly one getter, whatever its position.
         */
        private static String cacheC;
        private static String cacheJ;
        /**
         * Cached in cacheJ. The slot letters in this holder do not follow the getters' order.
         */
        public static String getPayloadKey() {
            if (cacheJ != null) return cacheJ;
            cacheJ = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheJ;
        }
        
        private static String cacheK;
        /**
         * Cached in cacheK.
         */
        public static String getTicketKey() {
            if (cacheK != null) return cacheK;
            cacheK = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheK;
        }
        
        private static String cacheF;
        /**
         * Cached in this holder's cacheF.
         */
        public static String getMobileKey() {
            if (cacheF != null) return cacheF;
            cacheF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheF;
        }
        
        private static String cacheG;
        /**
         * Cached in cacheG.
         */
        public static String getLockStateKey() {
            if (cacheG != null) return cacheG;
            cacheG = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheG;
        }
        
        private static String cacheD;
        /**
         * Cached in cacheD.
         */
        public static String getLockCountKey() {
            if (cacheD != null) return cacheD;
            cacheD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheD;
        }
        
        private static String cacheE;
        /**
         * Cached in cacheE.
         */
        public static String getLockedKey() {
            if (cacheE != null) return cacheE;
            cacheE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheE;
        }
        
        /**
         * Reads and fills cacheC, which is declared beside cacheJ above. A static field is visible
         * to a method whether it is declared before or after that method.
         */
        public static String getLockTypeKey() {
            if (cacheC != null) return cacheC;
            cacheC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheC;
        }
        
        private static String cacheI;
        /**
         * Cached in cacheI, separate from getPhoneKey's slot.
         */
        public static String getHasPhoneKey() {
            if (cacheI != null) return cacheI;
            cacheI = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheI;
        }
        
        private static String cacheH;
        /**
         * Cached in cacheH, so this key and the has-phone key decode independently.
         */
        public static String getPhoneKey() {
            if (cacheH != null) return cacheH;
            cacheH = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheH;
        }
    }
    
    /**
     * Six request parameter names, each decoded without a base and cached in its own slot,
     * lettered A to F in getter order.
     */
    public static class StringHolderE {
        private static String cacheA;
        /**
         * Cached in StringHolderE's cacheA.
         */
        public static String getProductKey() {
            if (cacheA != null) return cacheA;
            cacheA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheA;
        }
        
        private static String cacheB;
        /**
         * Cached in cacheB.
         */
        public static String getParamsKey() {
            if (cacheB != null) return cacheB;
            cacheB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheB;
        }
        
        private static String cacheC;
        /**
         * Cached in cacheC.
         */
        public static String getUrsKey() {
            if (cacheC != null) return cacheC;
            cacheC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheC;
        }
        
        private static String cacheD;
        /**
         * Cached in cacheD.
         */
        public static String getSmsTypeKey() {
            if (cacheD != null) return cacheD;
            cacheD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheD;
        }
        
        private static String cacheE;
        /**
         * Cached in cacheE.
         */
        public static String getSmsCodeKey() {
            if (cacheE != null) return cacheE;
            cacheE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheE;
        }
        
        private static String cacheF;
        /**
         * Cached in cacheF.
         */
        public static String getLockKey() {
            if (cacheF != null) return cacheF;
            cacheF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheF;
        }
    }
    
    /**
     * Five address-named getters that, unlike the outer ones, return the decoded text alone with
     * no base in front. Each is cached in a slot lettered A to E in getter order.
     */
    public static class StringHolderD {
        private static String cacheA;
        /**
         * Unprefixed and cached in StringHolderD's cacheA.
         */
        public static String getSendSmsUrl() {
            if (cacheA != null) return cacheA;
            cacheA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheA;
        }
        
        private static String cacheB;
        /**
         * Cached in cacheB.
         */
        public static String getVerifySmsUrl() {
            if (cacheB != null) return cacheB;
            cacheB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheB;
        }
        
        private static String cacheC;
        /**
         * Cached in cacheC.
         */
        public static String getLockStatusUrl() {
            if (cacheC != null) return cacheC;
            cacheC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheC;
        }
        
        private static String cacheD;
        /**
         * Cached in cacheD.
         */
        public static String getSetLockUrl() {
            if (cacheD != null) return cacheD;
            cacheD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheD;
        }
        
        private static String cacheE;
        /**
         * Cached in cacheE.
         */
        public static String getAccountStatusUrl() {
            if (cacheE != null) return cacheE;
            cacheE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
            return cacheE;
        }
    }
    
    // Cache slots for decrypted strings
    public static class LazyStrings2 {
        /**
         * Inside LazyStrings2 these slots shadow outer fields of the same names, so bare names in
         * its getters reach these copies and never the outer ones.
         */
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
        /**
         * Filled by getLowerJ through a qualified name. The similarly named cacheLowerJ further
         * down is a different field.
         */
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
        /**
         * Filled by getCachedY2. The outer class has its own cachedLowerY2, which this getter
         * never touches.
         */
        private static String cachedLowerY2;
        private static String cacheLowerY0;
        private static String cacheLowerZ;
        private static String cacheLowerZ0;
        /**
         * Filled by this class's getCacheUpperI0, not by a getter named after cachedA.
         */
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
        private static String cachedLowerL;
        private static String cachedLowerM;
        /**
         * Filled by getCachedLowerR, and it shadows the outer cachedLowerR within this class.
         */
        private static String cachedLowerR;
        private static String cachedR0;
        private static String cachedS0;
        private static String cachedLowerT;
        private static String cachedT0;
        private static String cachedLowerW;
        private static String cachedLowerX;
        private static String cachedZ0;

        /**
         * Reads the slot once into v and returns it if set. Otherwise it decodes, stores and
         * returns the new value. The local saves a second read of the field.
         */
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

        /**
         * Same local-copy pattern. The slot is this class's cachedLowerR, so the outer field of
         * that name stays untouched.
         */
        public static String getCachedLowerR() {
            String v = cachedLowerR;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{});
            cachedLowerR = v;
            return v;
        }

        /**
         * Fills LazyStrings2.cachedLowerB0 with no base. The outer cachedLowerB0 is a separate
         * field.
         */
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

        /**
         * Fills cachedLowerT.
         */
        public static String getCachedLowerT() {
            String v = cachedLowerT;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerT = v;
            return v;
        }

        /**
         * Fills cachedZ, shadowing the outer cachedZ.
         */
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

        /**
         * Fills cachedLowerX.
         */
        public static String getCachedLowerX() {
            String v = cachedLowerX;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerX = v;
            return v;
        }

        /**
         * Fills cachedLowerC0.
         */
        public static String getCachedLowerC0() {
            String v = cachedLowerC0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerC0 = v;
            return v;
        }

        /**
         * Fills this class's cachedLowerW, not the outer cachedLowerW declared after LazyStrings2.
         */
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

        /**
         * Fills cachedW, shadowing the outer cachedW. The name differs from getCachedLowerW only
         * in letter case, and the slots are distinct.
         */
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

        /**
         * Fills cachedLowerG0.
         */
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

        /**
         * Fills cachedLowerA0.
         */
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

        /**
         * Fills cachedLowerH0.
         */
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

        /**
         * Fills cachedLowerE0.
         */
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

        /**
         * Fills cachedLowerF0 without a base, unlike the outer getCachedText57.
         */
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

        /**
         * Fills cachedLowerD0.
         */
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

        /**
         * Fills cachedLowerI0.
         */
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

        /**
         * Fills this class's cachedR0, apart from the outer cachedR0.
         */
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

        /**
         * The getter name says Y2, and the slot is cachedLowerY2.
         */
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

        /**
         * Fills cachedS0.
         */
        public static String getCachedS0() {
            String v = cachedS0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedS0 = v;
            return v;
        }

        /**
         * Fills cachedT0.
         */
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

        /**
         * Fills cachedLowerL.
         */
        public static String getCachedLowerL() {
            String v = cachedLowerL;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(
                    new byte[][]{}, new byte[]{}, new byte[]{}
            );
            cachedLowerL = v;
            return v;
        }

        /**
         * Fills cachedLowerB. It is unrelated to the outer cachedLowerB, which holds the base.
         */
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

        /**
         * Fills cachedLowerM, one of three fields of that name across the outer class and the two
         * LazyStrings classes.
         */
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

        /**
         * Fills cachedZ0.
         */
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

        /**
         * Fills cachedV.
         */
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

        /**
         * Fills cachedH.
         */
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

        /**
         * Fills cachedG. cachedG2, used by getCacheUpperB, is a different slot.
         */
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
        private static String cacheLowerJ = null;
        
        /**
         * Assign-in-return form: it checks cacheUpperL, else decodes, stores and returns in one
         * expression, with no base.
         */
        public static String getCacheUpperL(){
            if (cacheUpperL != null) return cacheUpperL;
            return cacheUpperL = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperF.
         */
        public static String getCacheUpperF(){
            if (cacheUpperF != null) return cacheUpperF;
            return cacheUpperF = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperC.
         */
        public static String getCacheUpperC(){
            if (cacheUpperC != null) return cacheUpperC;
            return cacheUpperC = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperJ. The outer getCacheUpperJ is a separate, prefixed getter.
         */
        public static String getCacheUpperJ(){
            if (cacheUpperJ != null) return cacheUpperJ;
            return cacheUpperJ = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperK.
         */
        public static String getCacheUpperK(){
            if (cacheUpperK != null) return cacheUpperK;
            return cacheUpperK = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperN.
         */
        public static String getCacheUpperN(){
            if (cacheUpperN != null) return cacheUpperN;
            return cacheUpperN = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperQ.
         */
        public static String getCacheUpperQ(){
            if (cacheUpperQ != null) return cacheUpperQ;
            return cacheUpperQ = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperP.
         */
        public static String getCacheUpperP(){
            if (cacheUpperP != null) return cacheUpperP;
            return cacheUpperP = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperD.
         */
        public static String getCacheUpperD(){
            if (cacheUpperD != null) return cacheUpperD;
            return cacheUpperD = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperJ0.
         */
        public static String getCacheUpperJ0(){
            if (cacheUpperJ0 != null) return cacheUpperJ0;
            return cacheUpperJ0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperI.
         */
        public static String getCacheUpperI(){
            if (cacheUpperI != null) return cacheUpperI;
            return cacheUpperI = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperE0.
         */
        public static String getCacheUpperE0(){
            if (cacheUpperE0 != null) return cacheUpperE0;
            return cacheUpperE0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperE, unprefixed.
         */
        public static String getCacheUpperE(){
            if (cacheUpperE != null) return cacheUpperE;
            return cacheUpperE = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperF0, unprefixed.
         */
        public static String getCacheUpperF0(){
            if (cacheUpperF0 != null) return cacheUpperF0;
            return cacheUpperF0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperM, unprefixed.
         */
        public static String getCacheUpperM(){
            if (cacheUpperM != null) return cacheUpperM;
            return cacheUpperM = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperH0, unprefixed.
         */
        public static String getCacheUpperH0(){
            if (cacheUpperH0 != null) return cacheUpperH0;
            return cacheUpperH0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperO.
         */
        public static String getCacheUpperO(){
            if (cacheUpperO != null) return cacheUpperO;
            return cacheUpperO = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheUpperG0, unprefixed.
         */
        public static String getCacheUpperG0(){
            if (cacheUpperG0 != null) return cacheUpperG0;
            return cacheUpperG0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills this class's cacheUpperR.
         */
        public static String getCacheUpperR(){
            if (cacheUpperR != null) return cacheUpperR;
            return cacheUpperR = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerD, not cachedLowerD.
         */
        public static String getCacheLowerD(){
            if (cacheLowerD != null) return cacheLowerD;
            return cacheLowerD = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerO0.
         */
        public static String getCacheLowerO0(){
            if (cacheLowerO0 != null) return cacheLowerO0;
            return cacheLowerO0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerU0.
         */
        public static String getCacheLowerU0(){
            if (cacheLowerU0 != null) return cacheLowerU0;
            return cacheLowerU0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerW0.
         */
        public static String getCacheLowerW0(){
            if (cacheLowerW0 != null) return cacheLowerW0;
            return cacheLowerW0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerV0.
         */
        public static String getCacheLowerV0(){
            if (cacheLowerV0 != null) return cacheLowerV0;
            return cacheLowerV0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerK0.
         */
        public static String getCacheLowerK0(){
            if (cacheLowerK0 != null) return cacheLowerK0;
            return cacheLowerK0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerQ.
         */
        public static String getCacheLowerQ(){
            if (cacheLowerQ != null) return cacheLowerQ;
            return cacheLowerQ = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        
        /**
         * Fills cacheLowerM0.
         */
        public static String getCacheLowerM0(){
            if (cacheLowerM0 != null) return cacheLowerM0;
            return cacheLowerM0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                new byte[]{},
                new byte[]{});
        }
        /**
         * Extra slots for the one-line getters below. Their suffixed names, such as G2 and
         * AltLowerA, keep them apart from cachedG, cachedH and the like declared above.
         */
        private static String cachedLowerE, cachedG2, cachedH2, cachedR, cachedS, cachedT, cachedU, cachedW2, cachedAltLowerA, cachedLowerB2, cachedAltLowerC;
        private static String cachedLowerK0, cachedLowerM0, cachedLowerO, cachedLowerO0, cachedLowerQ, cachedLowerR0, cachedLowerS, cachedLowerS0, cachedLowerT0, cachedLowerU0, cachedLowerV0, cachedLowerW0;

        // Lazy getters for each string with caching
        public static String getCacheUpperI0() { return cachedA != null ? cachedA : (cachedA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Fills cachedLowerA. The pairing of getter to slot follows no naming rule, so the
         * expression is the only record of which slot a getter owns.
         */
        public static String getCacheLowerL0() { return cachedLowerA != null ? cachedLowerA : (cachedLowerA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedB.
         */
        public static String getCacheLowerP() { return cachedB != null ? cachedB : (cachedB = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedC.
         */
        public static String getCacheLowerN0() { return cachedC != null ? cachedC : (cachedC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedLowerC.
         */
        public static String getCacheLowerK() { return cachedLowerC != null ? cachedLowerC : (cachedLowerC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedD.
         */
        public static String getCacheUpperU() { return cachedD != null ? cachedD : (cachedD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedE.
         */
        public static String getCacheLowerP0() { return cachedE != null ? cachedE : (cachedE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedLowerE. The outer getCacheUpperT is a separate getter that adds the
         * base.
         */
        public static String getCacheUpperT() { return cachedLowerE != null ? cachedLowerE : (cachedLowerE = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedF.
         */
        public static String getCacheLowerJ0() { return cachedF != null ? cachedF : (cachedF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedLowerF. The outer getCacheUpperS adds the base, and this one does not.
         */
        public static String getCacheUpperS() { return cachedLowerF != null ? cachedLowerF : (cachedLowerF = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedG2.
         */
        public static String getCacheUpperB() { return cachedG2 != null ? cachedG2 : (cachedG2 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedH2.
         */
        public static String getCacheLowerY0() { return cachedH2 != null ? cachedH2 : (cachedH2 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Does not use cachedLowerA, which belongs to getCacheLowerL0; it uses cachedAltLowerA.
         */
        public static String getCachedLowerA() { return cachedAltLowerA != null ? cachedAltLowerA : (cachedAltLowerA = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedI.
         */
        public static String getCacheUpperC0() { return cachedI != null ? cachedI : (cachedI = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedLowerB2.
         */
        public static String getCacheUpperB0() { return cachedLowerB2 != null ? cachedLowerB2 : (cachedLowerB2 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedAltLowerC.
         */
        public static String getCacheLowerQ0() { return cachedAltLowerC != null ? cachedAltLowerC : (cachedAltLowerC = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedJ.
         */
        public static String getCacheUpperA0() { return cachedJ != null ? cachedJ : (cachedJ = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedK.
         */
        public static String getCacheUpperD0() { return cachedK != null ? cachedK : (cachedK = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Uses cachedL, while cachedLowerC is getCacheLowerK's slot.
         */
        public static String getCachedLowerC() { return cachedL != null ? cachedL : (cachedL = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedM.
         */
        public static String getCacheLowerN() { return cachedM != null ? cachedM : (cachedM = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedN.
         */
        public static String getCacheLowerZ() { return cachedN != null ? cachedN : (cachedN = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedO.
         */
        public static String getCacheLowerF() { return cachedO != null ? cachedO : (cachedO = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedQ.
         */
        public static String getCacheLowerV() { return cachedQ != null ? cachedQ : (cachedQ = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedR.
         */
        public static String getCacheLowerE() { return cachedR != null ? cachedR : (cachedR = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedS.
         */
        public static String getCacheLowerU() { return cachedS != null ? cachedS : (cachedS = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedT.
         */
        public static String getCacheLowerX0() { return cachedT != null ? cachedT : (cachedT = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedU.
         */
        public static String getCacheLowerH() { return cachedU != null ? cachedU : (cachedU = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }
        /**
         * Stores into cachedW2, apart from cachedW.
         */
        public static String getCacheLowerI() { return cachedW2 != null ? cachedW2 : (cachedW2 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{})); }

        /**
         * 返回 CryptoUtils .decryptChunksToString 对象
         *
         * @return String CryptoUtils .decryptChunksToString 对象
         */
        public static String getLowerG() {

            // The qualified name CoreStrings.LazyStrings2.cacheLowerG reaches this class's static
            // field, the same field the bare name would reach here.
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
            // Uses the cachedLowerJ declared among the lettered slots, not cacheLowerJ.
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

            // Qualified access to cacheUpperA, which is filled with no base.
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

            // Qualified access to cacheLowerO.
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

            // Qualified access to cacheUpperX.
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

            // Qualified access to cacheLowerS.
            if (CoreStrings.LazyStrings2.cacheLowerS != null) {
                return CoreStrings.LazyStrings2.cacheLowerS;
            }
            return CoreStrings.LazyStrings2.cacheLowerS = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }
    }
    /**
     * Outer-class slots whose names also appear in LazyStrings2 or LazyStrings. Code in those
     * nested classes reaches its own copies, so their getters leave these fields as they are.
     */
    private static String cachedLowerW = null;
    private static String cachedLowerY2 = null;
    private static String cachedA = null;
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
    private static String cachedLowerQ = null;
    private static String cachedUpperO = null;
    private static String cachedUpperP = null;
    private static String cachedR = null;
    private static String cachedUpperU = null;
    private static String cachedUpperW = null;
    private static String cachedUpperX = null;
    private static String cachedUpperY = null;
    private static String cachedStrUpperZ = null;
    private static String cachedUpperB;
    private static String cachedLowerO0;
    private static String cachedLowerR0, cachedLowerS0, cachedLowerU0, cachedLowerV0, cachedLowerW0;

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
            // CoreStrings.LazyStrings.cachedLowerZ0 picks this nested class's field, not the outer
            // cachedLowerZ0 declared near the top.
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
            // Uses LazyStrings.cachedLowerR, apart from the LazyStrings2 and outer fields of that
            // name.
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
            // Fills LazyStrings.cachedLowerY0.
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
            // Fills LazyStrings.cachedUpperP, a different field from the outer cachedUpperP.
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
            // Fills LazyStrings.cachedLowerV.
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
            // Fills LazyStrings.cachedLowerF.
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
            // Fills LazyStrings.cachedLowerE.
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
            // Fills LazyStrings.cachedLowerH0.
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
            // Fills LazyStrings.cachedUpperC.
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
            // Fills LazyStrings.cachedLowerI0.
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
            // Fills LazyStrings.cachedUpperD.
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
            // Fills LazyStrings.cachedLowerG0.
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
            // Fills LazyStrings.cachedUpperR.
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
            // The name says KZero, and the slot is cachedUpperK0.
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
            // Fills LazyStrings.cachedLowerD0.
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
            // Fills LazyStrings.cachedUpperN, not the outer cachedUpperN.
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
            // Fills LazyStrings.cachedUpperD0.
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
            // Fills LazyStrings.cachedUpperB0.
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
            // Fills LazyStrings.cachedUpperB, not the outer cachedUpperB.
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
            // Fills LazyStrings.cachedUpperF0.
            if (CoreStrings.LazyStrings.cachedUpperF0 != null) {
                return CoreStrings.LazyStrings.cachedUpperF0;
            }
            return CoreStrings.LazyStrings.cachedUpperF0 = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[0],
                    new byte[0]);
        }

        /**
         * LazyStrings's own slots, declared after the getters that use them, which Java allows for
         * method bodies. Throughout this class they shadow outer fields of the same names.
         */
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

        /**
         * Fills cachedUpperW0, not a slot named after K. The getTextUpper names and their slots
         * follow no shared pattern.
         */
        public static String getTextUpperK() {
            String v = cachedUpperW0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperW0 = v;
            return v;
        }

        /**
         * Fills cachedUpperO0.
         */
        public static String getTextUpperK0() {
            String v = cachedUpperO0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperO0 = v;
            return v;
        }

        /**
         * Fills cachedLowerK.
         */
        public static String getTextUpperL() {
            String v = cachedLowerK;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerK = v;
            return v;
        }

        /**
         * Fills cachedUpperT.
         */
        public static String getTextUpperL0() {
            String v = cachedUpperT;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperT = v;
            return v;
        }

        /**
         * Fills cachedUpperN0.
         */
        public static String getTextUpperM() {
            String v = cachedUpperN0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperN0 = v;
            return v;
        }

        /**
         * Fills cachedLowerW0.
         */
        public static String getTextUpperM0() {
            String v = cachedLowerW0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerW0 = v;
            return v;
        }

        /**
         * Fills cachedUpperJ.
         */
        public static String getTextUpperN() {
            String v = cachedUpperJ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperJ = v;
            return v;
        }

        /**
         * Fills LazyStrings.cachedLowerW, distinct from the LazyStrings2 and outer fields of that
         * name.
         */
        public static String getTextUpperN0() {
            String v = cachedLowerW;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerW = v;
            return v;
        }

        /**
         * Fills cachedUpperW.
         */
        public static String getTextUpperO() {
            String v = cachedUpperW;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperW = v;
            return v;
        }

        /**
         * Fills cachedLowerQ.
         */
        public static String getTextUpperO0() {
            String v = cachedLowerQ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerQ = v;
            return v;
        }

        /**
         * Fills cachedUpperX.
         */
        public static String getTextUpperP() {
            String v = cachedUpperX;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperX = v;
            return v;
        }

        /**
         * Fills cachedLowerZ.
         */
        public static String getTextUpperP0() {
            String v = cachedLowerZ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerZ = v;
            return v;
        }

        /**
         * Fills cachedUpperY.
         */
        public static String getTextUpperQ() {
            String v = cachedUpperY;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperY = v;
            return v;
        }

        /**
         * Fills cachedUpperI0.
         */
        public static String getTextUpperQ0() {
            String v = cachedUpperI0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperI0 = v;
            return v;
        }

        /**
         * Fills cachedLowerX0.
         */
        public static String getTextUpperR() {
            String v = cachedLowerX0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerX0 = v;
            return v;
        }

        /**
         * Fills cachedLowerI.
         */
        public static String getTextUpperR0() {
            String v = cachedLowerI;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerI = v;
            return v;
        }

        /**
         * Fills cachedLowerM0.
         */
        public static String getTextUpperS() {
            String v = cachedLowerM0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerM0 = v;
            return v;
        }

        /**
         * Fills cachedLowerA0.
         */
        public static String getTextUpperS0() {
            String v = cachedLowerA0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerA0 = v;
            return v;
        }

        /**
         * Fills cachedLowerN0.
         */
        public static String getTextUpperT() {
            String v = cachedLowerN0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerN0 = v;
            return v;
        }

        /**
         * Fills cachedLowerC0.
         */
        public static String getTextUpperT0() {
            String v = cachedLowerC0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerC0 = v;
            return v;
        }

        /**
         * Fills cachedLowerO0.
         */
        public static String getTextUpperU() {
            String v = cachedLowerO0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerO0 = v;
            return v;
        }

        /**
         * Fills cachedLowerB0.
         */
        public static String getTextUpperU0() {
            String v = cachedLowerB0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerB0 = v;
            return v;
        }

        /**
         * Fills cachedLowerL0.
         */
        public static String getTextUpperV() {
            String v = cachedLowerL0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerL0 = v;
            return v;
        }

        /**
         * Fills cachedLowerJ.
         */
        public static String getTextUpperV0() {
            String v = cachedLowerJ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerJ = v;
            return v;
        }

        /**
         * Fills cachedUpperQ.
         */
        public static String getTextUpperW() {
            String v = cachedUpperQ;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperQ = v;
            return v;
        }

        /**
         * Fills cachedUpperL0.
         */
        public static String getTextUpperW0() {
            String v = cachedUpperL0;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperL0 = v;
            return v;
        }

        /**
         * Fills cachedUpperS.
         */
        public static String getTextUpperX() {
            String v = cachedUpperS;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedUpperS = v;
            return v;
        }

        /**
         * Fills cachedLowerC.
         */
        public static String getTextUpperX0() {
            String v = cachedLowerC;
            if (v != null) return v;
            v = CryptoUtils.decryptChunksToString(new byte[][]{},
                    new byte[]{},
                    new byte[]{});
            cachedLowerC = v;
            return v;
        }
        /**
         * Slots for the ordinal getters below. Each ordinal getter uses the slot with the matching
         * ordinal in its name.
         */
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

        /**
         * Conditional form: it returns the stored value, or decodes once, stores the result and
         * returns the value of the assignment.
         */
        public static String fortyEighthString() {
            return fortyEighthCache != null ? fortyEighthCache : (fortyEighthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills seventeenthCache.
         */
        public static String seventeenthString() {
            return seventeenthCache != null ? seventeenthCache : (seventeenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fortySeventhCache.
         */
        public static String fortySeventhString() {
            return fortySeventhCache != null ? fortySeventhCache : (fortySeventhCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills sixteenthCache.
         */
        public static String sixteenthString() {
            return sixteenthCache != null ? sixteenthCache : (sixteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills twentyFirstCache.
         */
        public static String twentyFirstString() {
            return twentyFirstCache != null ? twentyFirstCache : (twentyFirstCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fourthCache.
         */
        public static String fourthString() {
            return fourthCache != null ? fourthCache : (fourthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills firstCache.
         */
        public static String firstString() {
            return firstCache != null ? firstCache : (firstCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fifthCache.
         */
        public static String fifthString() {
            return fifthCache != null ? fifthCache : (fifthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fortyNinthCache.
         */
        public static String fortyNinthString() {
            return fortyNinthCache != null ? fortyNinthCache : (fortyNinthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fifteenthCache.
         */
        public static String fifteenthString() {
            return fifteenthCache != null ? fifteenthCache : (fifteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills twentySecondCache.
         */
        public static String twentySecondString() {
            return twentySecondCache != null ? twentySecondCache : (twentySecondCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills secondCache.
         */
        public static String secondString() {
            return secondCache != null ? secondCache : (secondCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fiftiethCache.
         */
        public static String fiftiethString() {
            return fiftiethCache != null ? fiftiethCache : (fiftiethCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills thirtyThirdCache.
         */
        public static String thirtyThirdString() {
            return thirtyThirdCache != null ? thirtyThirdCache : (thirtyThirdCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fortyFourthCache.
         */
        public static String fortyFourthString() {
            return fortyFourthCache != null ? fortyFourthCache : (fortyFourthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills twentyFourthCache.
         */
        public static String twentyFourthString() {
            return twentyFourthCache != null ? twentyFourthCache : (twentyFourthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fortySixthCache.
         */
        public static String fortySixthString() {
            return fortySixthCache != null ? fortySixthCache : (fortySixthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills thirdCache.
         */
        public static String thirdString() {
            return thirdCache != null ? thirdCache : (thirdCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills tenthCache.
         */
        public static String tenthString() {
            return tenthCache != null ? tenthCache : (tenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills sixthCache.
         */
        public static String sixthString() {
            return sixthCache != null ? sixthCache : (sixthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills thirteenthCache.
         */
        public static String thirteenthString() {
            return thirteenthCache != null ? thirteenthCache : (thirteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills eighthCache.
         */
        public static String eighthString() {
            return eighthCache != null ? eighthCache : (eighthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills eleventhCache.
         */
        public static String eleventhString() {
            return eleventhCache != null ? eleventhCache : (eleventhCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills seventhCache.
         */
        public static String seventhString() {
            return seventhCache != null ? seventhCache : (seventhCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills twelfthCache.
         */
        public static String twelfthString() {
            return twelfthCache != null ? twelfthCache : (twelfthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills thirtyFirstCache.
         */
        public static String thirtyFirstString() {
            return thirtyFirstCache != null ? thirtyFirstCache : (thirtyFirstCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills fourteenthCache.
         */
        public static String fourteenthString() {
            return fourteenthCache != null ? fourteenthCache : (fourteenthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }

        /**
         * Fills ninthCache.
         */
        public static String ninthString() {
            return ninthCache != null ? ninthCache : (ninthCache = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{}));
        }
        private static String innerCachedString27, innerCachedString31, innerCachedString33, innerCachedString37, innerCachedString44;
        private static String innerCachedString48, innerCachedString49, innerCachedString50, innerCachedString51, innerCachedString52;
        private static String innerCachedString53, innerCachedString54, innerCachedString55, innerCachedString56, innerCachedString57;
        private static String innerCachedString58, innerCachedString59;
        
        /**
         * Fills LazyStrings.cachedLowerM, declared with the lettered slots, not the outer
         * cachedLowerM that getCachedText12 fills with a prefixed value.
         */
        public static String getCachedString1() {
            if (cachedLowerM != null) return cachedLowerM;
            return cachedLowerM = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        

        /**
         * innerCachedString21 is declared just below this method. Forward use inside a method body
         * is legal.
         */
        public static String getCachedString2() {
            if (innerCachedString21 != null) return innerCachedString21;
            return innerCachedString21 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString21;

        /**
         * Fills innerCachedString22.
         */
        public static String getCachedString3() {
            if (innerCachedString22 != null) return innerCachedString22;
            return innerCachedString22 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString22;

        /**
         * Fills innerCachedString23.
         */
        public static String getCachedString4() {
            if (innerCachedString23 != null) return innerCachedString23;
            return innerCachedString23 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString23;

        /**
         * Fills innerCachedString24.
         */
        public static String getCachedString5() {
            if (innerCachedString24 != null) return innerCachedString24;
            return innerCachedString24 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString24;

        /**
         * Fills innerCachedString25.
         */
        public static String getCachedString6() {
            if (innerCachedString25 != null) return innerCachedString25;
            return innerCachedString25 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString25;

        /**
         * Fills innerCachedString26.
         */
        public static String getCachedString7() {
            if (innerCachedString26 != null) return innerCachedString26;
            return innerCachedString26 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString26;

        /**
         * Uses LazyStrings.cachedLowerP0 rather than an innerCachedString slot.
         */
        public static String getCachedString8() {
            if (cachedLowerP0 != null) return cachedLowerP0;
            return cachedLowerP0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        /**
         * Fills innerCachedString28.
         */
        public static String getCachedString9() {
            if (innerCachedString28 != null) return innerCachedString28;
            return innerCachedString28 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString28;

        /**
         * Fills innerCachedString29.
         */
        public static String getCachedString10() {
            if (innerCachedString29 != null) return innerCachedString29;
            return innerCachedString29 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString29;

        /**
         * Fills innerCachedString30.
         */
        public static String getCachedString11() {
            if (innerCachedString30 != null) return innerCachedString30;
            return innerCachedString30 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString30;

        /**
         * Uses LazyStrings.cachedLowerR0, not the outer field of that name.
         */
        public static String getCachedString12() {
            if (cachedLowerR0 != null) return cachedLowerR0;
            return cachedLowerR0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        /**
         * Fills innerCachedString32.
         */
        public static String getCachedString13() {
            if (innerCachedString32 != null) return innerCachedString32;
            return innerCachedString32 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString32;

        /**
         * Uses LazyStrings.cachedLowerS0.
         */
        public static String getCachedString14() {
            if (cachedLowerS0 != null) return cachedLowerS0;
            return cachedLowerS0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        /**
         * Fills innerCachedString34.
         */
        public static String getCachedString15() {
            if (innerCachedString34 != null) return innerCachedString34;
            return innerCachedString34 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString34;

        /**
         * Fills innerCachedString35.
         */
        public static String getCachedString16() {
            if (innerCachedString35 != null) return innerCachedString35;
            return innerCachedString35 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString35;

        /**
         * Fills innerCachedString36.
         */
        public static String getCachedString17() {
            if (innerCachedString36 != null) return innerCachedString36;
            return innerCachedString36 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString36;

        /**
         * Uses LazyStrings.cachedLowerU0.
         */
        public static String getCachedString18() {
            if (cachedLowerU0 != null) return cachedLowerU0;
            return cachedLowerU0 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        /**
         * Fills innerCachedString38.
         */
        public static String getCachedString19() {
            if (innerCachedString38 != null) return innerCachedString38;
            return innerCachedString38 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString38;

        /**
         * Fills innerCachedString39.
         */
        public static String getCachedString20() {
            if (innerCachedString39 != null) return innerCachedString39;
            return innerCachedString39 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString39;

        /**
         * Fills innerCachedString40.
         */
        public static String getCachedString21() {
            if (innerCachedString40 != null) return innerCachedString40;
            return innerCachedString40 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString40;

        /**
         * Fills innerCachedString41.
         */
        public static String getCachedString22() {
            if (innerCachedString41 != null) return innerCachedString41;
            return innerCachedString41 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString41;

        /**
         * Fills innerCachedString42.
         */
        public static String getCachedString23() {
            if (innerCachedString42 != null) return innerCachedString42;
            return innerCachedString42 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString42;

        /**
         * Fills innerCachedString43.
         */
        public static String getCachedString24() {
            if (innerCachedString43 != null) return innerCachedString43;
            return innerCachedString43 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString43;

        /**
         * Uses LazyStrings.cachedLowerD, not the outer cachedLowerD or LazyStrings2's cacheLowerD.
         */
        public static String getCachedString25() {
            if (cachedLowerD != null) return cachedLowerD;
            return cachedLowerD = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }

        /**
         * Fills innerCachedString45.
         */
        public static String getCachedString26() {
            if (innerCachedString45 != null) return innerCachedString45;
            return innerCachedString45 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString45;

        /**
         * Fills innerCachedString46.
         */
        public static String getCachedString27() {
            if (innerCachedString46 != null) return innerCachedString46;
            return innerCachedString46 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString46;

        /**
         * Fills innerCachedString47. It is the last getter of LazyStrings, built the same way as
         * the rest.
         */
        public static String getCachedString28() {
            if (innerCachedString47 != null) return innerCachedString47;
            return innerCachedString47 = CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
        }
        private static String innerCachedString47;
    }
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
    private static String cachedString17 = null;
    private static String cache13 = null;
    private static String cache22 = null;
    private static String cache31 = null;
    private static String cache34 = null;
}
