package com.netease.epay.sdk.base.model;

/**
 * The one-pass (local) check's fallbacks: the item to use when it fails and the one to switch to.
 */
public class SimplifiedVerifyInfo {
    public RiskChallengeType backupVerifyItem;
    public RiskChallengeType switchVerifyItem;
}
