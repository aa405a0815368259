package com.netease.epay.sdk.base.model;

/**
 * A lighter verification the server may offer: whether it applies, the item to fall back on and
 * the item the user may switch to.
 */
public class SimplifiedVerifyInfo {
    public boolean simplifiedVerify;
    public RiskChallengeType backupVerifyItem;
    public RiskChallengeType switchVerifyItem;
}
