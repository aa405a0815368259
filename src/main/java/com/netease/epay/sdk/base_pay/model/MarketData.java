/*
 * Two plain text fields; either may be null when the answer lacks it.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * The marketing text of the add-card page.
 */
public class MarketData {
    public String title;
    public String desc;
}
