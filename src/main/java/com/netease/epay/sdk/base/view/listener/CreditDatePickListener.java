/*
 * Callback interface that passes one picked card expiry in two formats at once.
 */
package com.netease.epay.sdk.base.view.listener;

/**
 * The expiry date picked for a credit card: as shown ("MM/YY") and as sent ("YYMM").
 */
public interface CreditDatePickListener {
    void onDateSet(String displayedExpireDate, String creditYymmExpire);
}
