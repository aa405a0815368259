package com.netease.epay.sdk.base.model;

/**
 * The verification the server asks for (its items are read by the risk pages).
 */
public class RiskChallengeType {
    /**
     * The face check asked for ("unverified", "auditing" ...), or null when none.
     */
    public String faceType;
}
