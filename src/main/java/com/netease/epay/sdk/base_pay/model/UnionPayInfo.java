/*
 * Maps the server JSON for the union account option onto IPayChooser. Gson fills fold, msg,
 * advertising and useable. msg becomes the description, the title comes from a string resource
 * with a literal fallback, and useable decides whether the option can be picked.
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
 * 银联账号支付数据
 */
public class UnionPayInfo implements IPayChooser {
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("msg")
    public String msg;
    @SerializedName("advertising")
    public String advertising;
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
        return R.drawable.epaysdk_icon_union;
    }

    @Override
    public String getTitle() {
        // A null or empty lookup result falls back to the built-in literal, so the row does not
        // show a blank title.
        String aliPay = LogicUtil.getStringByRes(R.string.epaysdk_pay_union_title);
        return TextUtils.isEmpty(aliPay) ? "银联" : aliPay;
    }

    @Override
    public boolean isUsable() {
        // Only the exact string USEABLE enables the option; null and any other value, including a
        // different letter case, give false.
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
