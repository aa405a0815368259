/*
 * Nests two more RiskChallengeType objects, so a fallback can itself carry a SimplifiedVerifyInfo.
 * It has no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The one-pass (local) check's fallbacks: the item to use when it fails and the one to switch to;
 * and whether the lighter check applies.
 */
public class SimplifiedVerifyInfo {
    public boolean simplifiedVerify;
    public RiskChallengeType backupVerifyItem;
    public RiskChallengeType switchVerifyItem;
}
