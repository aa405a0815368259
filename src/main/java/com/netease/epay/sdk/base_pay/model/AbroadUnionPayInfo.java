/*
 * Describes one payment option for the chooser list. Gson fills it through the @SerializedName
 * keys. Only msg and useable affect what the IPayChooser methods return; the title, label and icon
 * are fixed.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class AbroadUnionPayInfo implements IPayChooser {
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("msg")
    public String msg;
    @SerializedName("bankId")
    public String bankId;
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
        return "仅支持海外银行卡";
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_union_abroad_pay;
    }

    @Override
    public String getTitle() {
        return "银联在线支付";
    }

    @Override
    public boolean isUsable() {
        // Case-sensitive match: only the exact server value USEABLE enables the option. A null, an
        // empty string or a lower-case variant all give false, and calling equals on the literal
        // means a null field gives false rather than throwing.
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
