/*
 * Static flags with no logic here; any module may set or read them.
 */
package com.netease.epay.sdk.base_pay;

/**
 * Pay state that other modules set: a card was added (and so verified) during the payment.
 */
public class PayCrossModuleData {
    public static boolean isOnlyAddCardSucc;
    public static boolean isPayMethodVerifySuccess;
}
