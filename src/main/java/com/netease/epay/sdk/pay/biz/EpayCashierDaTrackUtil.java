/*
 * Builds and sends cashier tracking events. trackData fixes the category "pay" and the page
 * "payInfo" and forwards everything else. The two helpers turn a verify method constant, or a
 * chosen payment method, into the string labels used in those events.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.pay.ui.PayFragment;

import java.util.Map;

/**
 * 收银台埋点
 */
public class EpayCashierDaTrackUtil {

    public static void trackData(String mid, String elementId, String action, Map<String, String> otherData) {
        EpayDaTrackUtil.trackEvent("pay", "payInfo", mid, elementId, action, otherData);
    }

    /**
     * Unknown method constants give null, so callers must accept a missing label.
     */
    public static String getTrackDataPayVerifyName(int method) {
        switch (method) {
            case PayFragment.Method.PayShorty:
                return "shortpsd";
            case PayFragment.Method.PayPwd:
                return "longpsd";
            case PayFragment.Method.PaySms:
                return "smscode";
            case PayFragment.Method.PayFinger:
                return "fingerprint";
            case PayFragment.Method.PayEbank:
                return "ebank";
            case PayFragment.Method.PayValidateFree:
                return "freeVerify";
            case PayFragment.Method.PayPasswdFree:
                return "passwdFreePay";
            case PayFragment.Method.PayFace:
                return "face";
            case PayFragment.Method.PaySmsVVC:
                return "voicecode";
            default:
                return null;
        }
    }

    /**
     * A Card maps to "quickPay" and a BalanceInfo to "balancePay". Any other chooser, or null,
     * gives null, since instanceof is false for null.
     */
    public static String getPayMethodByPayChooser(IPayChooser payChooser) {
        String payMethod = null;
        if (payChooser instanceof Card) {
            payMethod = "quickPay";
        } else if (payChooser instanceof BalanceInfo) {
            payMethod = "balancePay";
        }
        return payMethod;
    }
}
