/*
 * Holds balance amount, usable value and message as strings.
 */
package com.netease.epay.sdk.wallet.model;

public class BalanceInfo {
    public String amount;
    public String useable;
    public String msg;
}
