/*
 * Only the title differs from BaseSplitInfo, and it is fixed in the code.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Urgent large-amount pay, which goes on at the server's page (redirectUrl).
 */
public class LargeAmountPayInfo extends BaseSplitInfo {
    @Override
    public String getTitle() {
        return "大额加急支付";
    }
}
