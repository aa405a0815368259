/*
 * Plain data holder with the opened payment's id and its status string; it has no behaviour.
 */
package com.netease.epay.sdk.passwdfreepay.model;

/**
 * The answer to opening a password-free payment ("open_passwd_free_pay.htm"): the payment's id and
 * its state.
 */
public class OpenResponseInfo {
    public String passwdFreePayId;
    public String passwdFreePayStatus;
}
