/*
 * A single flag, false unless the answer sets it.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Whether a card of the bank may be bound and paid with at once.
 */
public class IsSupportBindPay {
    public boolean isSupport;
}
