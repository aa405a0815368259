/*
 * Supplies a placeholder IPayChooser whose methods return null, false or nothing, except the icon,
 * which is the default bank drawable. It is marked @Keep so code shrinking leaves it in place.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

@Keep
public class PayChooserImpl implements IPayChooser {

    /**
     * Each call returns a new instance, and no state is shared between them.
     */
    public static IPayChooser newInstance() {
        return new PayChooserImpl();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean needPaySignature() {
        return false;
    }

    @Override
    public int getIconDefaultRes() {
        // This is the only member returning a real value: the SDK's default bank icon resource.
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public boolean isUsable() {
        // Returns false, so the placeholder never reports itself as usable.
        return false;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> list) {
    }
}
