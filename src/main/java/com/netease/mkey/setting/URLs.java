/*
 * Builds server endpoints by appending fixed paths to the root prefix that CoreStrings returns.
 */
package com.netease.mkey.setting;

import com.netease.mkey.core.CoreStrings;

/**
 * Server addresses; the base points at this machine.
 */
public class URLs {
    /**
     * This is computed once, when the class loads, so a later change to the root prefix does not
     * reach it; giftClaimUrl, by contrast, rebuilds its address on every call.
     */
    public static final String giftListUrl = CoreStrings.getRootPrefix() + "static/gift_getlist";

    // The tree names no address for the gift claim: it is written here, beside the gift list,
    // under the server root (a setting, read at each claim).
    public static String giftClaimUrl() {
        return CoreStrings.getRootPrefix() + "static/gift_claim";
    }
}
