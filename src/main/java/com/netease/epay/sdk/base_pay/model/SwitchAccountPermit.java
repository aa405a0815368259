/*
 * Holds the account-switch answer; newInstance builds one locally from just the flag and the
 * reason.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.SwitchAccount;

import java.util.List;

/**
 * Whether the user may switch to another account to pay ("can_change_account"), why not, and
 * the accounts used before.
 */
public class SwitchAccountPermit {
    public boolean switchable;
    public String disableReason;
    public boolean smsUseable;
    public String nonce;
    public List<SwitchAccount> historyAccountList;

    public static SwitchAccountPermit newInstance(boolean switchable, String disableReason) {
        // The other fields keep Java defaults: smsUseable false, nonce and historyAccountList
        // null.
        SwitchAccountPermit permit = new SwitchAccountPermit();
        permit.switchable = switchable;
        permit.disableReason = disableReason;
        return permit;
    }
}
