/*
 * Shared base for split-payment options. It leaves getTitle unimplemented, so each concrete
 * subclass must supply a title and may override the defaults that return null, false or zero.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

public abstract class BaseSplitInfo implements IPayChooser {
    @SerializedName("redirectUrl")
    public String redirectUrl;
    @SerializedName("msg")
    public String msg;
    /**
     * Read from the JSON key usable, while isUsable still compares it against the value USEABLE.
     */
    @SerializedName("usable")
    public String usable;// 可用标志

    @Override
    public boolean isUsable() {
        return "USEABLE".equals(usable);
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
        return false;
    }

    @Override
    public boolean needPaySignature() {
        return false;
    }

    @Override
    public String getCouponInfo() {
        return null;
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
        // Zero is never a valid Android resource id, so it means there is no default icon unless a
        // subclass overrides this.
        return 0;
    }
}
