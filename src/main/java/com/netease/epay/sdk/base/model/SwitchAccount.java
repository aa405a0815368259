/*
 * An account id and whether it is usable, held as plain fields.
 */
package com.netease.epay.sdk.base.model;

/**
 * An account the user paid with before on this device, one the pay page may switch to.
 */
public class SwitchAccount {
    public String accountId;
    public boolean useable;
}
