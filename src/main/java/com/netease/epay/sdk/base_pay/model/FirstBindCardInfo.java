/*
 * Adds a bank's identity and page style to the NewBindCardInfo choice, and overrides the title and
 * icon from them.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

/**
 * A bank the server suggests binding a first card of, to pay with it: the bank's page style and
 * whether it signs through the bank's gate.
 */
public class FirstBindCardInfo extends NewBindCardInfo {
    public String bankId;
    public String bankName;
    public String iconUrl;
    public String bankStyleId;
    public boolean supportGateSign;

    @Override
    public String getTitle() {
        // An empty or missing bankName falls back to whatever NewBindCardInfo gives.
        return TextUtils.isEmpty(bankName) ? super.getTitle() : bankName;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }
}
