/*
 * Builds, for each of its 54 getters, a hex string in four steps.
 * CryptoUtils.decryptChunksToString turns a fixed set of byte arrays into a String. That String is
 * encoded with the platform default charset, passed with the instance's key to
 * CryptoUtils.encryptAes, and the output is converted with CommonUtils.bytesToHex. Each getter
 * stores its result in its own static slot of the nested StringCache and returns that slot on
 * later calls. Because the slots are static, every StringDecoder instance shares them, so
 * whichever instance fills a slot first decides its value while the class stays loaded.
 */
package com.netease.mkey.core;

import com.netease.mkey.widget.CommonUtils;

/**
 * 解码加密的字符串，用密钥加密后以十六进制形式缓存
 */
public class StringDecoder {

    /**
     * Key handed to CryptoUtils.encryptAes by every getter; it is read only when a getter finds
     * its slot null, so once all slots are filled this field no longer affects any result.
     */
    private byte[] keyBytes;

    /**
     * Stores the caller's array as is, with no null or length check and no copy, so writes to that
     * array before a getter's first call change what that getter computes.
     */
    public StringDecoder(byte[] key) {
        this.keyBytes = key;
    }

    /**
     * Returns the hex string kept in cachedString37, computing it only on the first call made
     * through any instance; later calls are a single static field read.
     */
    public final String getConfigKeySalt() {
        // Null is the only marker for a slot not yet filled; the assignment runs only after the
        // whole expression succeeds, so an exception from any step leaves the slot null and the
        // next call retries from scratch.
        if (StringCache.cachedString37 == null) {
            // Steps run inside out: decryptChunksToString rebuilds a String from the three arrays,
            // getBytes encodes it with the platform default charset, encryptAes combines those
            // bytes with keyBytes, and bytesToHex turns the result into the String that is stored.
            StringCache.cachedString37 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        // Reads the static slot again rather than a local, so under concurrent first calls it
        // returns whichever write landed last.
        return StringCache.cachedString37;
    }

    /**
     * Uses cachedString42. Slot numbers do not follow the order of the getters, so a getter's slot
     * cannot be inferred from its position; each of the 54 getters checks and returns its own
     * distinct slot.
     */
    public final String getSelectedModeKey() {
        // No lock guards this check, so two threads making the first call together may both run
        // the whole pipeline and each write the slot; the later write is the one kept.
        if (StringCache.cachedString42 == null) {
            StringCache.cachedString42 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString42;
    }

    /**
     * Uses cachedString19. Worked case of the shared cache: an instance built with key A calls
     * this first, so the slot holds A's result; an instance built with key B that calls it
     * afterwards gets that same string.
     */
    public final String getLastUpdateTimeKey() {
        if (StringCache.cachedString19 == null) {
            StringCache.cachedString19 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString19;
    }

    /**
     * Uses cachedString44. Continuing that case, if the key-B instance is the first to call this
     * getter, this slot holds B's result, so one process can hold slots filled from different keys
     * depending only on call order.
     */
    public final String getLastCheckTimeKey() {
        if (StringCache.cachedString44 == null) {
            StringCache.cachedString44 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString44;
    }

    /**
     * Uses cachedString23. getBytes with no argument encodes with the platform default charset, so
     * the bytes handed to encryptAes, and the stored hex, can differ between platforms whose
     * defaults differ.
     */
    public final String getLastReportTimeKey() {
        if (StringCache.cachedString23 == null) {
            StringCache.cachedString23 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString23;
    }

    /**
     * Uses cachedString41. Every getter is final, so a subclass cannot replace this lazy logic or
     * point it at another slot.
     */
    public final String getLastRefreshTimeKey() {
        if (StringCache.cachedString41 == null) {
            StringCache.cachedString41 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString41;
    }

    /**
     * Uses cachedString04. The first getter call on any instance loads the nested StringCache
     * class, whose slots all start null, so no setup call is needed before any getter.
     */
    public final String getTimestampKeyPrefix() {
        if (StringCache.cachedString04 == null) {
            StringCache.cachedString04 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString04;
    }

    /**
     * Uses cachedString30. Returns the stored String object itself, so every caller, through any
     * instance, receives the same reference for this slot.
     */
    public final String getSyncOptionKey() {
        if (StringCache.cachedString30 == null) {
            StringCache.cachedString30 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString30;
    }

    /**
     * Uses cachedString34. The array literals sit inside the if block, so they are built only
     * while the slot is still null and cost nothing on later calls.
     */
    public final String getSyncTimeKey() {
        if (StringCache.cachedString34 == null) {
            StringCache.cachedString34 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString34;
    }

    /**
     * Uses cachedString22. Only the hex output is stored; the String from decryptChunksToString
     * exists just as a temporary inside the expression and is never kept in a field.
     */
    public final String getDefaultOnToggleKey() {
        if (StringCache.cachedString22 == null) {
            StringCache.cachedString22 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString22;
    }

    /**
     * Uses cachedString47. Filling this slot fills no other; each getter runs its own pipeline the
     * first time it is called, whatever other getters have already done.
     */
    public final String getLocalSwitchKey() {
        if (StringCache.cachedString47 == null) {
            StringCache.cachedString47 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString47;
    }

    /**
     * Uses cachedString52. The slots are not volatile, so a thread may not see a value another
     * thread stored and may compute the slot again itself.
     */
    public final String getGuideShownKey() {
        if (StringCache.cachedString52 == null) {
            StringCache.cachedString52 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString52;
    }

    /**
     * Uses cachedString21. To add a getter, give it a new slot in StringCache and use that same
     * slot in the null check, the assignment and the return; a mismatch would return another
     * getter's value or null.
     */
    public final String getTriStateOptionKey() {
        if (StringCache.cachedString21 == null) {
            StringCache.cachedString21 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString21;
    }

    /**
     * Uses cachedString45. keyBytes is read here only while the slot is empty; once it is filled,
     * the key of the instance making the call has no effect on the result.
     */
    public final String getCurrentMessageIdKey() {
        if (StringCache.cachedString45 == null) {
            StringCache.cachedString45 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString45;
    }

    /**
     * Uses cachedString40. Slots are written only when null and StringCache is private to this
     * class, so nothing can clear or replace a filled slot; values persist while the class stays
     * loaded.
     */
    public final String getKeySuffixKey() {
        if (StringCache.cachedString40 == null) {
            StringCache.cachedString40 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString40;
    }

    /**
     * Uses cachedString38. If the pipeline ever yielded null, the slot would stay empty and the
     * whole computation would run again on every call.
     */
    public final String getUserIdKey() {
        if (StringCache.cachedString38 == null) {
            StringCache.cachedString38 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString38;
    }

    /**
     * Uses cachedString32. An exception from decryption, encryption or hex conversion propagates
     * to the caller and leaves this slot unset, so the next call retries.
     */
    public final String getSessionTokenKey() {
        if (StringCache.cachedString32 == null) {
            StringCache.cachedString32 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString32;
    }

    /**
     * Uses cachedString25. Because the key array is not copied, changing its contents after
     * construction but before this first call changes the value stored here for all instances.
     */
    public final String getSecretSeedKey() {
        if (StringCache.cachedString25 == null) {
            StringCache.cachedString25 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString25;
    }

    /**
     * Uses cachedString24, following the same steps as the other getters: rebuild a String from
     * the arrays, encode it, pass it with keyBytes to encryptAes, then convert the result with
     * bytesToHex.
     */
    public final String getDeviceIdKey() {
        if (StringCache.cachedString24 == null) {
            StringCache.cachedString24 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString24;
    }

    /**
     * Uses cachedString26. The expression is evaluated in full before the assignment, and
     * reference writes are atomic in Java, so a reader sees either null or a complete String here.
     */
    public final String getLocalOptionKey() {
        if (StringCache.cachedString26 == null) {
            StringCache.cachedString26 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString26;
    }

    /**
     * Uses cachedString54, the highest-numbered slot; a new getter would take a new field rather
     * than share this one.
     */
    public final String getSyncToggleKey() {
        if (StringCache.cachedString54 == null) {
            StringCache.cachedString54 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString54;
    }

    /**
     * Uses cachedString01, the lowest-numbered slot, although this getter sits in the middle of
     * the class.
     */
    public final String getLocalToggleKey() {
        if (StringCache.cachedString01 == null) {
            StringCache.cachedString01 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString01;
    }

    /**
     * Uses cachedString28. The cost is paid once per slot: the first call decrypts, encrypts and
     * converts; every later call returns the stored value.
     */
    public final String getRawSettingKey() {
        if (StringCache.cachedString28 == null) {
            StringCache.cachedString28 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString28;
    }

    /**
     * Uses cachedString05. Once filled, the slot is returned to any instance, including one made
     * with a different key; the key matters only for slots still empty.
     */
    public final String getDefaultOnOptionKey() {
        if (StringCache.cachedString05 == null) {
            StringCache.cachedString05 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString05;
    }

    /**
     * Uses cachedString15. The return reads the slot again instead of keeping the fresh value in a
     * local, so it hands back whatever the slot holds at that moment.
     */
    public final String getDefaultOnSwitchKey() {
        if (StringCache.cachedString15 == null) {
            StringCache.cachedString15 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString15;
    }

    /**
     * Uses cachedString13. With more than one key in use, call order alone decides which key fills
     * this slot.
     */
    public final String getRecentEventsUrlKey() {
        if (StringCache.cachedString13 == null) {
            StringCache.cachedString13 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString13;
    }

    /**
     * Uses cachedString16; filled lazily on first call and shared across instances like every
     * other slot.
     */
    public final String getNoteKey() {
        if (StringCache.cachedString16 == null) {
            StringCache.cachedString16 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString16;
    }

    /**
     * Uses cachedString14; its first call runs the full pipeline with the calling instance's
     * keyBytes.
     */
    public final String getProfileKey() {
        if (StringCache.cachedString14 == null) {
            StringCache.cachedString14 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString14;
    }

    /**
     * Uses cachedString08; an exception on first call leaves it null for a retry.
     */
    public final String getPasscodeKey() {
        if (StringCache.cachedString08 == null) {
            StringCache.cachedString08 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString08;
    }

    /**
     * Uses cachedString12; after the first successful call this is a plain field read.
     */
    public final String getCachedInfoKey() {
        if (StringCache.cachedString12 == null) {
            StringCache.cachedString12 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString12;
    }

    /**
     * Uses cachedString10; no other getter reads or writes this slot.
     */
    public final String getExtraInfoKey() {
        if (StringCache.cachedString10 == null) {
            StringCache.cachedString10 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString10;
    }

    /**
     * Uses cachedString07; returns the same String reference to every caller once filled.
     */
    public final String getSelectedAccountKey() {
        if (StringCache.cachedString07 == null) {
            StringCache.cachedString07 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString07;
    }

    /**
     * Uses cachedString09; concurrent first calls may each compute and write it, the last write
     * staying.
     */
    public final String getAccountListKey() {
        if (StringCache.cachedString09 == null) {
            StringCache.cachedString09 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString09;
    }

    /**
     * Uses cachedString06; its value is fixed by whichever instance calls it first.
     */
    public final String getDataVersionKey() {
        if (StringCache.cachedString06 == null) {
            StringCache.cachedString06 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString06;
    }

    /**
     * Uses cachedString27; the array literals are allocated only while the slot is null.
     */
    public final String getAccountAppealConfigKey() {
        if (StringCache.cachedString27 == null) {
            StringCache.cachedString27 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString27;
    }

    /**
     * Uses cachedString35; the plain text is encoded with the default charset before encryption.
     */
    public final String getEventAlarmApiConfigKey() {
        if (StringCache.cachedString35 == null) {
            StringCache.cachedString35 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString35;
    }

    /**
     * Uses cachedString48; computed independently of every other slot.
     */
    public final String getEventAlarmConfigKeyPrefix() {
        if (StringCache.cachedString48 == null) {
            StringCache.cachedString48 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString48;
    }

    /**
     * Uses cachedString18; cannot be reset once set, since writes happen only when null.
     */
    public final String getWarningMsgApiConfigKey() {
        if (StringCache.cachedString18 == null) {
            StringCache.cachedString18 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString18;
    }

    /**
     * Uses cachedString53; first call through any instance fills it for all instances.
     */
    public final String getImageUploadConfigKey() {
        if (StringCache.cachedString53 == null) {
            StringCache.cachedString53 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString53;
    }

    /**
     * Uses cachedString51; exceptions from any step reach the caller and leave the slot unset.
     */
    public final String getWebApiDownloadConfigKey() {
        if (StringCache.cachedString51 == null) {
            StringCache.cachedString51 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString51;
    }

    /**
     * Uses cachedString31; only the hex result is kept, never the intermediate text.
     */
    public final String getWebApiExternalConfigKey() {
        if (StringCache.cachedString31 == null) {
            StringCache.cachedString31 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString31;
    }

    /**
     * Uses cachedString29; the key is consulted only on the call that fills this slot.
     */
    public final String getWebApiPackageConfigKey() {
        if (StringCache.cachedString29 == null) {
            StringCache.cachedString29 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString29;
    }

    /**
     * Uses cachedString33; the check, assignment and return all name this same slot.
     */
    public final String getOtpConfigKey() {
        if (StringCache.cachedString33 == null) {
            StringCache.cachedString33 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString33;
    }

    /**
     * Uses cachedString50; later calls skip decryption and encryption entirely.
     */
    public final String getSecureSettingsKey() {
        if (StringCache.cachedString50 == null) {
            StringCache.cachedString50 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString50;
    }

    /**
     * Uses cachedString46; may be recomputed by a thread that does not yet see another thread's
     * write.
     */
    public final String getLocalSettingsKey() {
        if (StringCache.cachedString46 == null) {
            StringCache.cachedString46 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString46;
    }

    /**
     * Uses cachedString20; shared by every instance regardless of its key once filled.
     */
    public final String getCachedSettingsKey() {
        if (StringCache.cachedString20 == null) {
            StringCache.cachedString20 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString20;
    }

    /**
     * Uses cachedString39; a null result from the pipeline would leave it to be recomputed on each
     * call.
     */
    public final String getGameCenterConfigKey() {
        if (StringCache.cachedString39 == null) {
            StringCache.cachedString39 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString39;
    }

    /**
     * Uses cachedString11; filled on first demand, not when the class loads.
     */
    public final String getSplashConfigKey() {
        if (StringCache.cachedString11 == null) {
            StringCache.cachedString11 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString11;
    }

    /**
     * Uses cachedString17; like its neighbours, its value depends on which instance calls first.
     */
    public final String getPendingSplashConfigKey() {
        if (StringCache.cachedString17 == null) {
            StringCache.cachedString17 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString17;
    }

    /**
     * Uses cachedString49; its first call runs decryption, encoding, encryption and hex conversion
     * in that order.
     */
    public final String getUrsOrderKey() {
        if (StringCache.cachedString49 == null) {
            StringCache.cachedString49 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString49;
    }

    /**
     * Uses cachedString02; returns the stored String once any instance has filled it.
     */
    public final String getServerTimeOffsetKey() {
        if (StringCache.cachedString02 == null) {
            StringCache.cachedString02 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString02;
    }

    /**
     * Uses cachedString03; its first call on a thread that sees null runs the pipeline again.
     */
    public final String getSignedCredentialKey() {
        if (StringCache.cachedString03 == null) {
            StringCache.cachedString03 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString03;
    }

    /**
     * Uses cachedString43; the calling instance's keyBytes is used only if the slot is still
     * empty.
     */
    public final String getAlarmProductsKey() {
        if (StringCache.cachedString43 == null) {
            StringCache.cachedString43 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString43;
    }

    /**
     * Uses cachedString36; it is the last getter, and like the rest it owns a slot used by no
     * other method.
     */
    public final String getLaunchTimesKey() {
        if (StringCache.cachedString36 == null) {
            StringCache.cachedString36 = CommonUtils.bytesToHex(CryptoUtils.encryptAes(keyBytes, CryptoUtils.decryptChunksToString(
                    new byte[][] {},
                    new byte[] {},
                    new byte[] {}
            ).getBytes()));
        }
        return StringCache.cachedString36;
    }

    /**
     * Holds one static String slot per getter. As a private nested class, its public fields are
     * reachable only from StringDecoder, and it is initialized on its first access rather than
     * when StringDecoder loads.
     */
    private static class StringCache {
        /**
         * Each slot starts null, meaning not yet computed; exactly one getter reads and writes
         * each slot, 54 slots for 54 getters.
         */
        public static String cachedString01 = null;
        public static String cachedString02 = null;
        public static String cachedString03 = null;
        public static String cachedString04 = null;
        public static String cachedString05 = null;
        public static String cachedString06 = null;
        public static String cachedString07 = null;
        public static String cachedString08 = null;
        public static String cachedString09 = null;
        public static String cachedString10 = null;
        public static String cachedString11 = null;
        public static String cachedString12 = null;
        public static String cachedString13 = null;
        public static String cachedString14 = null;
        public static String cachedString15 = null;
        public static String cachedString16 = null;
        public static String cachedString17 = null;
        public static String cachedString18 = null;
        public static String cachedString19 = null;
        public static String cachedString20 = null;
        public static String cachedString21 = null;
        public static String cachedString22 = null;
        public static String cachedString23 = null;
        public static String cachedString24 = null;
        public static String cachedString25 = null;
        public static String cachedString26 = null;
        public static String cachedString27 = null;
        public static String cachedString28 = null;
        public static String cachedString29 = null;
        public static String cachedString30 = null;
        public static String cachedString31 = null;
        public static String cachedString32 = null;
        public static String cachedString33 = null;
        public static String cachedString34 = null;
        public static String cachedString35 = null;
        public static String cachedString36 = null;
        public static String cachedString37 = null;
        public static String cachedString38 = null;
        public static String cachedString39 = null;
        public static String cachedString40 = null;
        public static String cachedString41 = null;
        public static String cachedString42 = null;
        public static String cachedString43 = null;
        public static String cachedString44 = null;
        public static String cachedString45 = null;
        public static String cachedString46 = null;
        public static String cachedString47 = null;
        public static String cachedString48 = null;
        public static String cachedString49 = null;
        public static String cachedString50 = null;
        public static String cachedString51 = null;
        public static String cachedString52 = null;
        public static String cachedString53 = null;
        /**
         * Last slot; a new getter needs a new field after it, because reusing a slot would make
         * two getters return the same cached string.
         */
        public static String cachedString54 = null;
    }
}
