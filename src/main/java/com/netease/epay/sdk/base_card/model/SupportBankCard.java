/*
 * One card type of a bank, with its gate-sign support, agreement and coupon, and helpers that name
 * the type for display.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;

/**
 * One card type (debit or credit) a bank supports for adding a card.
 */
public class SupportBankCard {
    public String bankId;
    public String bankName;
    public String cardType;
    public String iconUrl;
    public boolean supportGateSign;
    public SignAgreementInfo agreementInfo;
    public SupportCouponInfo couponInfo;

    public boolean isCredit() {
        // Only the exact string "credit" counts, so null or any other value gets the debit names
        // from the helpers below.
        return "credit".equals(cardType);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBankTypeName() {
        return isCredit() ? "信用卡" : "储蓄卡";
    }

    /**
     * The name of the other card type, which the page offers to switch to.
     */
    public String getChangeCardType() {
        return isCredit() ? "储蓄卡" : "信用卡";
    }
}
