package com.netease.epay.sdk.wallet.model;

/**
 * Where a credit card's repayment goes on (synQuickPay2RepayCredit.htm).
 */
public class RepayCreditInfo {
    public String repayCreditCardUrl;
}
