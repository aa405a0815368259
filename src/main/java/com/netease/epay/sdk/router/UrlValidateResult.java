/*
 * Plain reply model. Until it is filled in, legal is false and redirectUrl is null.
 */
package com.netease.epay.sdk.router;

/**
 * The server's answer on an outer link (valid_outer_url.htm): whether it may be opened, and where.
 */
public class UrlValidateResult {
    public boolean legal;
    public String redirectUrl;
}
