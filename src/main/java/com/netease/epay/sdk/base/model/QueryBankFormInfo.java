/*
 * Holds the bank form as one string from the server, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The bank's own signing page for a card: the form posted to it.
 */
public class QueryBankFormInfo {
    public String bankForm;
}
