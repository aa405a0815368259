/*
 * Models the pay-with-a-new-card entry. Unlike the sibling options, it reports a coupon text and a
 * password-free limit flag taken from its own fields. None of its fields carry @SerializedName
 * keys.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class NewBindCardInfo implements IPayChooser {
    public String msg;
    public String useable;// 新卡支付能力
    public String couponInfo;
    /**
     * Returned unchanged by passwordFreePaymentLimitCoupon; the default false means no limit.
     */
    public boolean passwordFreePaymentLimit;// true 限制 false 不限制

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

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
        return R.drawable.epaysdk_icon_card_pay;
    }

    @Override
    public String getTitle() {
        // Returns the resource lookup result as is, with no literal fallback if it is empty.
        return LogicUtil.getStringByRes(R.string.epaysdk_pay_with_new_card);
    }

    public boolean isEnable() {
        return "USEABLE".equals(useable);
    }

    @Override
    public boolean isUsable() {
        // Delegates to isEnable, so both methods give the same answer: true only for the exact
        // value USEABLE.
        return isEnable();
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicys) {
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return passwordFreePaymentLimit;
    }

    @Override
    public boolean needPaySignature() {
        return false;
    }
}
