// Stand-in for the URS login SDK's login options (com.netease.loginapi.expose.vo), which no registry serves.
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        EMAIL, MOBILE
    }

    private final AccountType accountType;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }
}
