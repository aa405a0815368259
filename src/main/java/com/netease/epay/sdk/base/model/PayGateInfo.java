/*
 * Two flags for the add-card page. Being Serializable, instances can go through java.io
 * serialization.
 */
package com.netease.epay.sdk.base.model;

import java.io.Serializable;

/**
 * The card details a bank asks for when a card is added: the CVV2 and the expiry date (credit
 * cards).
 */
public class PayGateInfo implements Serializable {
    public boolean isNeedCvv2;
    public boolean showPeriod;
}
