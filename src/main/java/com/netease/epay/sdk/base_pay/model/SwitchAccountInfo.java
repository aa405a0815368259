/*
 * A fixed chooser entry for switching to another paying account. It holds no state, so every
 * instance reports the same title, icon and availability and returns null for the rest.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class SwitchAccountInfo implements IPayChooser {

    @Override
    public String getDesp() {
        return null;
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
        return R.drawable.epaysdk_icon_switch_account;
    }

    @Override
    public String getTitle() {
        return "切换付款账号支付";
    }

    @Override
    public boolean isUsable() {
        // Always usable, because no server flag exists to disable this entry.
        return true;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    /**
     * Policies passed in are dropped, and getBaseVerifyPolicy keeps returning null.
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
