/*
 * Holds the get_pay_amount answer. initAmountData copies it into static fields of PayData and
 * BaseData, so the values outlive this object until the next call replaces them.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base_pay.PayData;

import java.math.BigDecimal;

/**
 * The server's amounts for the order with the chosen way to pay ("get_pay_amount"): what is
 * paid, the original amount, the coupon texts and the deductions used.
 */
public class GetPayAmount {
    public Amount amount;
    public Deduction deduction;

    /**
     * Puts the amounts into BaseData, where the pay pages read them.
     */
    public void initAmountData() {
        // Stored before the null check, so even a null amount updates it, and a null deduction
        // clears the earlier one.
        PayData.deduction = deduction;
        if (amount == null) {
            return;
        }
        // An empty string keeps the earlier BigDecimal; any other must be a decimal or BigDecimal
        // throws NumberFormatException. E.g. displayPayOrderAmount "95", orderAmount "100" give
        // orderAmount 95, originalAmount 100.
        if (!TextUtils.isEmpty(amount.displayPayOrderAmount)) {
            BaseData.orderAmount = new BigDecimal(amount.displayPayOrderAmount);
        }
        if (!TextUtils.isEmpty(amount.orderAmount)) {
            BaseData.originalAmount = new BigDecimal(amount.orderAmount);
        }
        // Unlike the amounts, the coupon texts are copied as they are, so null clears them.
        BaseData.orderCouponDesc = amount.orderCouponDesc;
        BaseData.payReturnCouponDesc = amount.payReturnCouponDesc;
        BaseData.retentionCouponAmount = amount.retentionCouponAmount;
        BaseData.retentionCouponDesc = amount.retentionCouponDesc;
    }

    public static class Amount {
        public String orderAmount;
        public String displayPayOrderAmount;
        public String displayBalanceAmount;
        public String displayQuickPayAmount;
        public String orderCouponDesc;
        public String payReturnCouponDesc;
        public String retentionCouponAmount;
        public String retentionCouponDesc;
    }
}
