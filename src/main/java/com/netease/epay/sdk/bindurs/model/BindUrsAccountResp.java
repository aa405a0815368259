/*
 * Plain data with two public string fields, filled from the server's reply.
 */
package com.netease.epay.sdk.bindurs.model;

/**
 * A bound account's login (account_bind_urs.htm): the token the SDK registers again with, and its
 * salt.
 */
public class BindUrsAccountResp {
    public String token;
    public String nonce;
}
