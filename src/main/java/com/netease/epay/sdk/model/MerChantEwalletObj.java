/*
 * Holds one pay type string, and isECardPay matches "ECARD" in any case and is false when the type
 * is null.
 */
package com.netease.epay.sdk.model;

/**
 * The merchant's wallet pay strategy (appParam's "merchantWalletPayStrategy").
 */
public class MerChantEwalletObj {
    private String payType;

    /**
     * Paid from the merchant's e-card balance.
     */
    public boolean isECardPay() {
        return "ECARD".equalsIgnoreCase(payType);
    }
}
