/*
 * Holds the account part of the server's answer.
 */
package com.netease.epay.sdk.base.model;

/**
 * The account of the payment SDK ("get_account_info"): whether a short password is set and the
 * bound mobile.
 */
public class AccountInfoDto {
    public AccountInfo accountInfo;

    public static class AccountInfo {
        public boolean hasShortPwd;
        public String mobile;
    }

    public String getMobile() {
        // Null when the account part is missing, so callers need not check accountInfo first.
        return accountInfo != null ? accountInfo.mobile : null;
    }
}
