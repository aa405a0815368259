/*
 * Plain holder of a bank's id, name and card type, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * A bank the SDK takes cards of.
 */
public class SupportBanks {
    public String bankId;
    public String bankName;
    public String cardType;
}
