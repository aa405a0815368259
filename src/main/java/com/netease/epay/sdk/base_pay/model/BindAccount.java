/*
 * A plain holder: nothing in it checks the id, which may be null.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * An account the user may bind to pay with (toBindAccount is its account id).
 */
public class BindAccount {
    public String toBindAccount;
}
