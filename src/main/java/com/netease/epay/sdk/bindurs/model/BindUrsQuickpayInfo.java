/*
 * Plain public fields filled from the server's reply; nothing here checks which of them are set,
 * so readers must test for null.
 */
package com.netease.epay.sdk.bindurs.model;

/**
 * After the real-name check (account_bind_urs_quickpay_info.htm): bound by the server (with the
 * login's token), or the card's phone to log in with.
 */
public class BindUrsQuickpayInfo {
    public boolean bindResult;
    public String token;
    public String nonce;
    public MobileAccountInfo mobileInfo;
}
