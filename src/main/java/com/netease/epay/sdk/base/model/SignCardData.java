/*
 * Holds the card and a verify token from the same reply, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The answer to signing a card: the card as it now stands.
 */
public class SignCardData {
    public Card cardInfo;
    public String verifyToken;
}
