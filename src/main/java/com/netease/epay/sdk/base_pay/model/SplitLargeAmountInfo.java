/*
 * Like the other split kinds, only the fixed title is its own.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * A large amount paid as several small ones on the server's page (redirectUrl).
 */
public class SplitLargeAmountInfo extends BaseSplitInfo {
    @Override
    public String getTitle() {
        return "大额转小额支付";
    }
}
