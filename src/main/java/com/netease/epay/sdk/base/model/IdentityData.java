/*
 * Pairs the identity info with the account's scene string, both as public fields that stay null
 * unless set.
 */
package com.netease.epay.sdk.base.model;

/**
 * A reply that carries the user's identity.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
    /**
     * The scene the account is in ("NOT_IDENTITY_SDK_BIND_CARD": cards are added without an identity).
     */
    public String scene;
}
