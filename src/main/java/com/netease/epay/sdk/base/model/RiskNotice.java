/*
 * Plain pair of token and message strings, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The risk tips page's challenge: its token and message.
 */
public class RiskNotice {
    public String riskNoticeToken;
    public String riskNoticeMsg;
}
