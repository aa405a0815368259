/*
 * Plain holder for the values and visibility flags a payment table screen reads. It has no logic:
 * booleans start false, and amounts and strings start null until a caller sets them.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base_pay.R;

import java.math.BigDecimal;

public class PayTableShowConfig {
    // 订单总额（优惠前）
    public BigDecimal orderAmount;
    // 实付金额（优惠后）
    public BigDecimal realPayAmount;
    // 折扣额
    public String discountDesc;
    public boolean showDiscount;
    public boolean showOrderAmount;

    public String installmentInfo; // 分期分的多少期
    public String installmentDetail; // 分期手续费详情
    public boolean showInstallmentInfo;

    public String bankCardDesc;
    public String ebankCardLabel;

    public String currentAccount;
    public String switchAccountDesc;
    public boolean showSwitchAccount = false;

    /**
     * The default is a string resource id taken from R.string, not a drawable.
     */
    public int switchAccountArrowRes = R.string.epaysdk_switch;
    public boolean canSwitchAccount = false;

    /**
     * 支付返券文案
     */
    public String payReturnCouponDesc;

    public String agreementUrl;
    public boolean showPaySelectorVisible;
    public String showPayTips = null;
}
