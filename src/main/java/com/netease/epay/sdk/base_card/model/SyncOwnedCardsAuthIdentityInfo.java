/*
 * Serializable holder of the masked name, the masked certificate number and the authorisation
 * texts.
 */
package com.netease.epay.sdk.base_card.model;

/**
 * The identity shown when the user authorises bringing over cards held under it.
 */
public class SyncOwnedCardsAuthIdentityInfo implements java.io.Serializable {
    public String maskedTrueName;
    public String maskedCertNo;
    public String identityAuthText;
    public String identityOrigin;
}
