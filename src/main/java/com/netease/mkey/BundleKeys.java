/*
 * Produces two key names on demand; each getter runs CryptoUtils.decryptChunksToString over its
 * own chunk and key arrays on every call, so no plain name is kept in a field.
 */
package com.netease.mkey;

import com.netease.mkey.core.CryptoUtils;

/**
 * Written from its callers (no copy stands in the tree): the names under which an activation reply
 * hands the account and its token id to the recovery screens, kept hidden like the reply's keys.
 */
public class BundleKeys {
    public static String getUrsKey() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }

    public static String getEkeyIdKey() {
        return CryptoUtils.decryptChunksToString(new byte[][]{}, new byte[]{}, new byte[]{});
    }
}
