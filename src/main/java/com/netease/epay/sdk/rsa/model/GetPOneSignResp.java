/*
 * Plain holder of two strings, each null until a reply sets it.
 */
package com.netease.epay.sdk.rsa.model;

/**
 * The server's P1 signature (get_p_one_sign.htm, get_pay_p1_sign.htm) and the source it signed.
 */
public class GetPOneSignResp {
    public String p1Sign;
    public String p1Source;
}
