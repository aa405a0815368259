package com.netease.epay.sdk.wallet.model;

/**
 * The market balance's account (get_market_balance.htm).
 */
public class MarketAccountDetail {
    public String balanceAmount;
    public String h5AccountDetail;
}
