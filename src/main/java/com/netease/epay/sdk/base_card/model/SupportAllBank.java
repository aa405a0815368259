/*
 * A SupportAddBank plus the index letter the bank is grouped under.
 */
package com.netease.epay.sdk.base_card.model;

/**
 * A bank of the full bank list, with the letter it is filed under.
 */
public class SupportAllBank extends SupportAddBank {
    public String index;
}
