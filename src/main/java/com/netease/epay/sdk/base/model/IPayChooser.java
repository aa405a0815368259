/*
 * This is the contract each listed pay method fills so the pay screen can draw it: label,
 * description, title, icon resource or url, and coupon text. It also decides verification: whether
 * a signature is needed, whether the method is usable, and its verification policies, which the
 * setter replaces.
 */
package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

/**
 * A way to pay that the pay screen lists (a card, the balance, a third-party wallet ...): how it shows
 * and how a payment with it is verified.
 */
public interface IPayChooser {
    String getLabel();

    String getDesp();

    String getTitle();

    boolean needPaySignature();

    int getIconDefaultRes();

    String getCouponInfo();

    String getIconUrl();

    boolean isUsable();

    boolean passwordFreePaymentLimitCoupon();

    ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy();

    void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> list);
}
