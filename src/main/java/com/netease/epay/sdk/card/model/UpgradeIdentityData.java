/*
 * Plain public fields filled from the server's reply, with no defaults beyond Java's false and
 * null.
 */
package com.netease.epay.sdk.card.model;

/**
 * Whether a bank lets the user raise the account's identity level with its card
 * ("judge_bank_allow_Upgrade"), may sign the card, and why not.
 */
public class UpgradeIdentityData {
    public boolean isAllowUpgrade;
    public boolean isAllowSign;
    public String unSupportDesc;
}
