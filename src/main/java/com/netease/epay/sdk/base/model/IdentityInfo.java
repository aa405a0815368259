/*
 * Plain holder of the identified flag, the name in full and masked forms, the masked certificate
 * number and two upgrade tip texts, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The user's real-name identity as the server tells it (masked).
 */
public class IdentityInfo {
    public boolean identified;
    public String trueName;
    public String trueNameMask;
    public String maskedTrueName;
    public String maskedCertNo;
    public String upgradeTips;
    public String upgradeSpecialTips;
}
