/*
 * A server-sent description of one verification method, plus a static mapping from a verify item
 * code to the switch text shown in the title bar.
 */
package com.netease.epay.sdk.base.model;

/**
 * One way the server lets a payment be verified (password, short password, SMS, fingerprint, face ...),
 * with the item the user may switch to and what the item needs.
 */
public class BaseVerifyPolicy {
    public String baseVerifyItem;
    public String baseVerifyItemValue;
    public String switchVerifyItem;
    public String switchVerifyItemType;
    public VerifyItemRelateInfo baseItemRelateInfo;

    public static class VerifyItemRelateInfo {
        public String maskMobile;
        public String riskVerifyFaceDetectUrl;
        public String riskVerifyFaceDetectMsg;
        public String riskNoticeToken;
        public String riskNoticeMsg;
    }

    /**
     * The title bar's words for switching to the item; empty for an item the user cannot switch to.
     */
    public static String getVerifyItemName(String verifyItem) {
        // Matching is exact and case-sensitive, and the three SMS codes share one text; any other
        // code, null included, gives null rather than an empty string.
        if ("PAY_PASSWORD".equals(verifyItem)) {
            return "使用支付密码";
        } else if ("SHORT_PAY_PASSWORD".equals(verifyItem)) {
            return "使用短密码";
        } else if ("BIOMETRICS".equals(verifyItem)) {
            return "使用指纹";
        } else if ("FACE_RECOGNITION".equals(verifyItem)) {
            return "刷脸验证";
        } else if ("SMS".equals(verifyItem) || "MOBILE_SMS".equals(verifyItem) || "QUICK_PAY_SMS".equals(verifyItem)) {
            return "使用短信验证";
        }
        return null;
    }
}
