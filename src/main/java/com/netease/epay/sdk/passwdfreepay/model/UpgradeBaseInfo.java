/*
 * Plain holder read by the upgrade guide fragment, which uses inviteQuotaTitle as its title when
 * the value is non-empty.
 */
package com.netease.epay.sdk.passwdfreepay.model;

/**
 * Whether the password-free quota may be raised now ("get_passwd_free_pay.htm" with a quotaType),
 * with the invitation's title.
 */
public class UpgradeBaseInfo {
    public boolean canIncreasePasswdFreeQuota;
    public String inviteQuotaTitle;
}
