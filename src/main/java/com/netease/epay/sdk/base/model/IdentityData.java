package com.netease.epay.sdk.base.model;

/**
 * A reply that carries the user's identity.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
}
