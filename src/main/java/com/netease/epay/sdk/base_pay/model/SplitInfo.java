/*
 * Only the title differs from BaseSplitInfo; the text is set here.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Split pay: the order is paid in several parts on the server's page (redirectUrl).
 */
public class SplitInfo extends BaseSplitInfo {
    @Override
    public String getTitle() {
        return "拆分支付";
    }
}
