/*
 * Three id strings from the SMS reply, held as plain fields with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The server's answer to an SMS code sent: the ids the later pay or verify request carries.
 */
public class SmsCode {
    public String chargeId;
    public String attach;
    public String oriMerchSeq;
}
