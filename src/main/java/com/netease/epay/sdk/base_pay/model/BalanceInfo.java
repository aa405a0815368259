/*
 * Offers the balance as one choice on the pay page through the IPayChooser getters, with
 * face-promotion and password-free flags added. The static compareTo reads the shared
 * PayData.balanceInfo, not this instance, so it answers for whatever balance is stored there.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.INeedFacePromotion;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * The account balance as a way to pay (the server's balanceInfo).
 */
public class BalanceInfo implements IPayChooser, INeedFacePromotion, ISupportPasswdFreePay {
    public String amount;
    public boolean display;
    public String useable;
    public String msg;
    public String couponInfo;
    public boolean needPaySign;
    public boolean needFacePromotion;
    public boolean balanceCombinePay;
    public boolean supportPasswdFreePay;
    public boolean passwordFreePaymentLimit;
    public Map cardFreePayInfo;
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    public static String getBalancePayingDesp() {
        return "余额支付";
    }

    /**
     * Whether the balance covers the amount; false without a balance.
     */
    public static boolean compareTo(BigDecimal orderAmount) {
        // Any missing piece answers false instead of throwing: a null stored balance, an empty
        // amount string or a null order amount.
        if (PayData.balanceInfo == null || TextUtils.isEmpty(PayData.balanceInfo.amount) || orderAmount == null) {
            return false;
        }
        try {
            // Compares by value, so scale does not matter. Balance "100.00" against order 99.5
            // gives 1, which is true. Against 100 it gives 0, still true, so an equal balance
            // covers the order.
            return new BigDecimal(PayData.balanceInfo.amount).compareTo(orderAmount) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean needFacePromotion() {
        return needFacePromotion;
    }

    @Override
    public boolean supportPasswdFreePay() {
        // With balanceCombinePay set this is false whatever supportPasswdFreePay holds; both must
        // be right for true.
        return supportPasswdFreePay && !balanceCombinePay;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getTitle() {
        // A null amount shows as an empty figure rather than "null"; amount "12.30" gives
        // 余额(可用¥12.30).
        return String.format("余额(可用¥%s)", amount == null ? "" : amount);
    }

    @Override
    public boolean needPaySignature() {
        return needPaySign;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_balance;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public boolean isUsable() {
        // Exact, case-sensitive match; any other value, null included, makes the balance unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return passwordFreePaymentLimit;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> list) {
        baseVerifyPolicy = list;
    }
}
