/*
 * Payment response extended with what to do after a password-free payment fails. It says whether
 * to route to the default cashier and whether to toast, and carries a fail guide with failure
 * reasons, recommended other pay methods and an optional coupon. rawJsonObject is transient, so
 * Java serialization skips it while the Serializable nested guide classes are written.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base_pay.model.PayingResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ResponseResultData extends PayingResponse {
    public boolean routeToDefaultCashier;

    public String payFailGuide;
    public PayFailGuideInfo payFailGuideInfo;

    public boolean popToast;
    public JSONObject repeatCallInfo;
    public transient JSONObject rawJsonObject;

    /**
     * The guide shows only when the flag equals "Y" in any letter case, such as "y", and the info
     * block is present; a null flag gives false.
     */
    public boolean shouldShowFailedGuide() {
        return "Y".equalsIgnoreCase(payFailGuide) && payFailGuideInfo != null;
    }

    public static class PayFailGuideInfo implements Serializable {
        public String orderAmount;          //订单金额
        public CouponInfo couponInfo;       //优惠券信息
        public String confirmButtonMsg;
        public String buttonMsg;
        public List<RecommendPayMethod> recommendPayMethod;
        public List<PayFailedReason> payFailReason;

        /**
         * Returns an immutable empty list instead of null, so callers can iterate without a null
         * check.
         */
        public List<RecommendPayMethod> getRecommendPayMethod(){
            return recommendPayMethod == null ? Collections.emptyList() : recommendPayMethod;
        };
    }

    public static class RecommendPayMethod implements Serializable {
        public String payMethod;            //支付方式
        public String iconUrl;              //支付方式图标url
        public String payMethodDesc;        //支付方式描述
        public String richContextTip;       //富文本提示
        public String tip;                  //提示
        public String payAmount;            //支付金额
        public String walletBalanceAction;  //用户是否手动修改了选择的钱包余额支付方式

        /**
         * Null or empty URLs come back unchanged. A value starting with "//" gets "https:" in
         * front of it, and the field itself is not modified.
         */
        public String getIconUrl() {
            if (TextUtils.isEmpty(iconUrl)) {
                return iconUrl;
            }
            if (iconUrl.startsWith("//")) {
                return "https:" + iconUrl;
            }
            return iconUrl;
        }
    }

    public static class PayFailedReason implements Serializable {

        public String reason;               //支付方式失败原因
        public String payMethodDesc;        //支付方式名称
    }

    public static class CouponInfo implements Serializable {
        public String couponId; //优惠券ID
        public String couponType; //优惠券类型
        public String couponAmount; //优惠券金额
        public String couponMsg; //优惠券说明
    }
}
