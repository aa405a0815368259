/*
 * Gson-mapped, Serializable data for the open-password-free-pay screen: feature info, selectable
 * pay limits, display rows, coupon fields and guide flags. Because it is Serializable, the
 * presenter can read it back from an Intent extra. The static validateForOpen checks, and
 * tolerates null, that the two parts needed to open are present.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OpenBaseInfo implements Serializable {
    @SerializedName(value = "passwdFreePayInfo")
    public PasswdFreePayInfo passwdFreePayInfo;
    @SerializedName(value = "fastRefundDisplayInfo")
    public String fastRefundDisplayInfo;
    @SerializedName(value = "payLimitInfos")
    public List<PayLimitInfo> payLimitInfoList;
    @SerializedName(value = "passwdFreePayDisplayInfoList")
    public List<DisplayInfo> passwdFreePayDisplayInfoList;
    @SerializedName(value = "popUpRetentionMsg")
    public String popUpRetentionMsg;
    @SerializedName(value = "inviteQuotaTitle")
    public String inviteQuotaTitle;
    @SerializedName(value = "couponIdList")
    public List<String> couponIdList;
    @SerializedName(value = "canIncreasePasswdFreeQuota")
    public boolean canIncreasePasswdFreeQuota;
    @SerializedName(value = "needPopGuide")
    public boolean needPopGuide;
    @SerializedName(value = "couponMsg")
    public String couponMsg;
    @SerializedName(value = "couponType")
    public String couponType;
    @SerializedName(value = "couponAmount")
    public String couponAmount;
    @SerializedName(value = "orderAmount")
    public String orderAmount;

    /**
     * Coupon fields are sent on open only when this is true, and a non-null but empty list counts
     * as no coupon.
     */
    public boolean hasCouponInfo() {
        return couponIdList != null && !couponIdList.isEmpty();
    }

    public static boolean validateForOpen(OpenBaseInfo openBaseInfo) {
        return openBaseInfo != null && openBaseInfo.validateForOpen();
    }

    /**
     * Needs the feature info and at least one pay-limit entry; an empty limit list fails just like
     * a missing one.
     */
    private boolean validateForOpen() {
        return (passwdFreePayInfo != null) &&
                (payLimitInfoList != null && !payLimitInfoList.isEmpty());
    }

    public static class DisplayInfo implements Serializable {
        @SerializedName(value = "iconUrl")
        public String iconUrl;
        @SerializedName(value = "msg")
        public String msg;

        /**
         * A value starting with "//" gets "https:" in front of it. The field itself is
         * overwritten, so the prefix is added once and later reads return the same string.
         */
        public String getIconUrl() {
            if (iconUrl != null && iconUrl.startsWith("//")) {
                iconUrl = "https:" + iconUrl;
            }
            return iconUrl;
        }
    }
}
