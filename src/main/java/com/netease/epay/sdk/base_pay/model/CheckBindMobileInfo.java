/*
 * A plain holder; needAuth stays false unless the answer sets it true.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Whether the account's mobile must be authorised before paying.
 */
public class CheckBindMobileInfo {
    public boolean needAuth;
}
