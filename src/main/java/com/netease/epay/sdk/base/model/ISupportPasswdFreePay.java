/*
 * A single query that pay methods implement, with no state.
 */
package com.netease.epay.sdk.base.model;

/**
 * A way to pay that password-free pay may be opened on.
 */
public interface ISupportPasswdFreePay {
    boolean supportPasswdFreePay();
}
