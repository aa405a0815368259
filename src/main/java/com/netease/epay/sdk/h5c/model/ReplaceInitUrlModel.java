/*
 * One public field, kept by @Keep so its name survives code shrinking.
 */
package com.netease.epay.sdk.h5c.model;

import androidx.annotation.Keep;

/**
 * The server's answer to redirect_cashier.htm: the url the page opens in place of the one asked.
 */
@Keep
public class ReplaceInitUrlModel {
    public String redirectUrl;
}
