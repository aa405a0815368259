/*
 * Wraps the opened auto-renewal's details, and hasAutoRenewalInfo lets callers test for a null
 * field before reading it.
 */
package com.netease.epay.sdk.base.model;

/**
 * The server's answer about an auto-renewal that was opened: its details.
 */
public class OpenAutoRenewalBaseInfo {
    public AutoRenewalInfo autoRenewalInfo;

    public boolean hasAutoRenewalInfo() {
        return autoRenewalInfo != null;
    }
}
