package com.netease.epay.sdk.base_pay.model;

/**
 * The address of the bank's online-bank page for the order.
 */
public class H5BankUrl {
    public String h5EbankUrl;
}
