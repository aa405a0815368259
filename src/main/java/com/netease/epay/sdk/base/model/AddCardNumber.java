/*
 * Holds one public string from the server's answer.
 */
package com.netease.epay.sdk.base.model;

/**
 * The answer to a card number: the name of the account it belongs to (masked).
 */
public class AddCardNumber {
    public String accountName;
}
