/*
 * Holds a business-result JSON message in public fields and turns it into a BaseEvent for the
 * calling activity. The message counts as a success only when its code is 0. A success becomes
 * event code "000000", with an extra payload for card and withdraw results. Any other result
 * becomes an event whose code is the numeric code as a string and whose message is the JSON
 * message. getType folds the detailed businessType into a coarser category.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class BusinessResultBaseMsg extends BaseMsg {
    public static final String BUSINESS_TYPE_ADDCARD = "addCard";
    public static final String BUSINESS_TYPE_CHARGE = "charge";
    public static final String BUSINESS_TYPE_FORGETPWD = "forgetPwd";
    public static final String BUSINESS_TYPE_MODIFYPWD = "modifyPwd";
    public static final String BUSINESS_TYPE_SETPWD = "setPwd";
    public static final String BUSINESS_TYPE_UPGRADE = "upgrade";
    public static final String BUSINESS_TYPE_WITHDRAW = "withdraw";
    public int code;
    public String businessType;
    public String message;
    public String withdrawId;
    public String quickPayId;

    /**
     * With a null json every field keeps its default: code 0, so isSuccess reports true, and the
     * strings stay null. Missing keys read through the opt getters give 0 or empty strings.
     */
    public BusinessResultBaseMsg(JSONObject json) {
        if (json != null) {
            this.code = json.optInt("code");
            this.message = json.optString("message");
            this.businessType = json.optString("businessType");
            this.quickPayId = json.optString("quickPayId");
            this.withdrawId = json.optString("withdrawId");
        }
    }

    /**
     * Maps addCard and upgrade to "card", charge and withdraw to "dw", forgetPwd and setPwd to
     * "resetPwd", and modifyPwd to itself. Any other value, including null, yields null.
     */
    public String getType() {
        if ("addCard".equals(this.businessType) || "upgrade".equals(this.businessType)) {
            return "card";
        }
        if ("charge".equals(this.businessType) || "withdraw".equals(this.businessType)) {
            return "dw";
        }
        if ("forgetPwd".equals(this.businessType) || "setPwd".equals(this.businessType)) {
            return "resetPwd";
        }
        if ("modifyPwd".equals(this.businessType)) {
            return "modifyPwd";
        }
        return null;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public BaseEvent toBaseEvent(FragmentActivity caller) {
        if (isSuccess()) {
            BaseEvent event = new BaseEvent("000000", null, caller);
            // Card results carry the quick-pay id wrapped in a CardActivityEvent. Withdraw results
            // carry a JSON object holding only withdrawId.
            if (("addCard".equals(this.businessType) || "upgrade".equals(this.businessType)) && this.quickPayId != null) {
                event.obj = new CardActivityEvent(this.quickPayId);
            } else if ("withdraw".equals(this.businessType) && this.withdrawId != null) {
                JSONObject obj = new JSONObject();
                LogicUtil.jsonPut(obj, "withdrawId", this.withdrawId);
                event.obj = obj;
            }
            return event;
        }
        // A failure with code 1001 and message "x" becomes an event with code "1001" and message
        // "x".
        return new BaseEvent(this.code + "", this.message, caller);
    }
}
