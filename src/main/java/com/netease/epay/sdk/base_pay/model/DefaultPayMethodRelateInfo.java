package com.netease.epay.sdk.base_pay.model;

/**
 * What goes with the server's default way to pay.
 */
public class DefaultPayMethodRelateInfo {
}
