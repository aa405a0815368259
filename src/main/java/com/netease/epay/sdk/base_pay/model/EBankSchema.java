/*
 * A single-field holder; schema stays null when the answer has none.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * The link that opens the bank's app for online-bank pay.
 */
public class EBankSchema {
    public String schema;
}
