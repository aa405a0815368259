/*
 * Holds the instalment terms and gives the description and detail texts through getters.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Paying the order in instalments: how many, the fee details, the agreement and the coupons
 * of the instalment channel (the marked one is used).
 */
public class InstallmentInfo {
    public String installmentNum;
    public String installmentDesc;
    public String installmentDetail;
    public String aggrementInfo;
    public List<CouponInfo> couponInfos;

    public boolean showInstallmentInfo() {
        // The instalment line shows only when installmentDesc has text; null and "" both hide it,
        // whatever installmentDetail holds.
        return !TextUtils.isEmpty(installmentDesc);
    }

    public String getInstallmentDec() {
        return installmentDesc;
    }

    public String getInstallmentDetail() {
        return installmentDetail;
    }

    /**
     * One coupon of the channel; isMark defaults to false.
     */
    public static class CouponInfo {
        public String couponId;
        public String discountName;
        public boolean isMark;
    }
}
