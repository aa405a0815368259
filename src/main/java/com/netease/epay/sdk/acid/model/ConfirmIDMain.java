/*
 * Plain public fields for the identity page's main data; the strings and userInfo start null, the
 * flags false.
 */
package com.netease.epay.sdk.acid.model;

/**
 * account_identity_main.htm: the service agreement's address, whether a risk SMS was already
 * checked, and the account's bound phone.
 */
public class ConfirmIDMain {
    public String protocolAdd;
    public boolean hasValidRiskSms;
    public UserInfo userInfo;

    public static class UserInfo {
        public String bindMobile;
        public boolean isBindMobile;
    }
}
