/*
 * Holds the pay answer's figures as strings and turns the two opening statuses into display text
 * through getOpenResultTitle. The text getters and the is-checks read the same raw fields. A
 * status other than success or fail therefore gives no text and no true check.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.train.model.BankJifenDto;

import java.util.List;

/**
 * The server's answer to a payment ("pay"): the amounts and deductions the result page shows,
 * and how opening password-free pay, auto-renewal and fingerprint pay with it went.
 */
public class PayingResponse {
    /**
     * Statuses match ignoring case, so "SUCCESS" and "success" mean the same.
     */
    public static final String OPEN_SUCCESS = "success";
    public static final String OPEN_FAIL = "fail";

    public String orderAmount;
    public String precardDeductionAmount;
    public String hongbaoAmount;
    public String promotionAmount;
    public String usedCouponAmount;
    public String channelDiscountAmount;
    public String couponDesc;
    public BankJifenDto bankJifenDto;
    public List<String> showPayMethodList;
    public String passwdFreePayStatus;
    public boolean canIncreasePasswdFreeQuota;
    public String autoRenewalResult;
    public String autoRenewalId;
    public PayingBiometricsInfo biometricsInfo;

    /**
     * The text of the password-free pay opening result; null when none was asked.
     */
    public String getPasswdFreePayStatus() {
        return getOpenResultTitle(passwdFreePayStatus);
    }

    public String getAutoRenewalResult() {
        return getOpenResultTitle(autoRenewalResult);
    }

    public boolean isPasswdFreePayOpenFail() {
        return OPEN_FAIL.equalsIgnoreCase(passwdFreePayStatus);
    }

    public boolean isAutoRenewalOpenFail() {
        return OPEN_FAIL.equalsIgnoreCase(autoRenewalResult);
    }

    public boolean isAutoRenewalOpenSuccess() {
        return OPEN_SUCCESS.equalsIgnoreCase(autoRenewalResult);
    }

    /**
     * Maps "success" to 开通成功 and "fail" to 开通失败, ignoring case; null, "" or any other value gives
     * null.
     */
    private static String getOpenResultTitle(String status) {
        if (OPEN_SUCCESS.equalsIgnoreCase(status)) {
            return "开通成功";
        } else if (OPEN_FAIL.equalsIgnoreCase(status)) {
            return "开通失败";
        }
        return null;
    }
}
