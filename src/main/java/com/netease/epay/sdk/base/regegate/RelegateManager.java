/*
 * Holds the crypto strategy on one shared instance; cryptoStrategy is null until
 * loadCryptoStrategy reads the "epaysdk_crypto_strategy" preference.
 */
package com.netease.epay.sdk.base.regegate;

import android.content.Context;

import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

/**
 * Chooses the crypto strategy of this device (kept from an earlier downgrade, if there was one).
 */
public class RelegateManager {
    public static final RelegateManager ins = new RelegateManager();
    private String cryptoStrategy;

    public void loadCryptoStrategy(Context context) {
        cryptoStrategy = SharedPreferencesUtil.readString(context, "epaysdk_crypto_strategy", "");
    }
}
