/*
 * A mutable record that a card flow fills in. The one-argument constructor sets only quickPayId
 * and leaves the flags false and the phone null.
 */
package com.netease.epay.sdk.base.event;

/**
 * What a card flow leaves with: the card added (its quickPayId), whether a password was set, a one-key card binding, the card's phone.
 */
public class CardActivityEvent {
    public String quickPayId;
    public boolean isSetPsw;
    public boolean isOneKeyAddCard;
    public String mobilePhone;

    public CardActivityEvent() {
    }

    public CardActivityEvent(String quickPayId) {
        this.quickPayId = quickPayId;
    }
}
