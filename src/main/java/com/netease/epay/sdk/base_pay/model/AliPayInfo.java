/*
 * Maps the server JSON for this payment option onto IPayChooser. The title comes from a string
 * resource with a literal fallback, and usability comes from the useable flag. The two unionx URL
 * fields are carried as data for callers and are not read by any method here.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * 支付宝支付信息
 */
public class AliPayInfo implements IPayChooser {
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("msg")
    public String msg;
    @SerializedName("unionxOrderUrl")
    public String unionxOrderUrl;
    @SerializedName("unionxQueryOrderStateUrl")
    public String unionxQueryOrderStateUrl;
    @SerializedName("useable")
    public String useable;

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_alipay;
    }

    @Override
    public String getTitle() {
        // The lookup result is checked with TextUtils.isEmpty, so both a null and an empty result
        // fall back to the built-in literal title instead of showing a blank row.
        String aliPay = LogicUtil.getStringByRes(R.string.epaysdk_pay_alipay);
        return TextUtils.isEmpty(aliPay) ? "支付宝" : aliPay;
    }

    @Override
    public boolean isUsable() {
        // Only the exact string USEABLE counts; null or any other spelling leaves the option
        // unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicys) {
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public boolean needPaySignature() {
        return false;
    }
}
