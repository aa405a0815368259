/*
 * Holds the retention dialog's texts and picture. The two checks only read popType and
 * retentionCouponAmount.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

/**
 * What the dialog that asks the user not to give up paying shows: a text, a coupon or a picture
 * (popType), its title and button texts.
 */
public class RetainDiscountInfo {
    public String popType;
    public String popTitle;
    public String popText;
    public String retentionCouponAmount;
    public String retentionCouponText;
    public String pictureUrl;
    public String pictureLoadFailText;
    public String abandonPayButtonText;
    public String continuePayButtonText;

    /**
     * A known kind of content to show.
     */
    public boolean isValid() {
        // Case-sensitive: "text" or null is not valid.
        return "TEXT".equals(popType) || "COUPON".equals(popType) || "PICTURE".equals(popType);
    }

    /**
     * A coupon worth an amount of money (a number) is shown with the currency sign.
     */
    public boolean hasAmountSymbol() {
        // matches needs the whole string to fit. "10" and "9.90" pass, while ".5", "10.", "-3",
        // "1,000" or "10元" fail.
        return !TextUtils.isEmpty(retentionCouponAmount) && retentionCouponAmount.matches("\\d+(\\.\\d+)?");
    }
}
