/*
 * Represents paying through a bound account as a chooser entry. Gson fills the three fields, and
 * the title shown is the server-sent bindAccountContent itself, so the row text follows the
 * response while the icon stays fixed.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * 绑定账号支付数据
 */
public class BindAccountInfo implements IPayChooser {
    @SerializedName("bindAccountContent")
    public String bindAccountContent;
    @SerializedName("msg")
    public String msg;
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
        return R.drawable.epaysdk_icon_bind_account_pay;
    }

    @Override
    public String getTitle() {
        // No fallback: if bindAccountContent is absent from the JSON, the title is null.
        return bindAccountContent;
    }

    @Override
    public boolean isUsable() {
        // Exact, case-sensitive match on USEABLE; a missing flag means unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    /**
     * Policies passed in are discarded, and getBaseVerifyPolicy keeps returning null.
     */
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
