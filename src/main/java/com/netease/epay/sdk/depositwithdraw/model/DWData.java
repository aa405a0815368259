/*
 * Static fields shared by the pages of one flow. Each stays null until the card-list reply sets
 * it, and readers such as WithdrawActvPresenter treat a null limit as no limit.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import java.math.BigDecimal;

/**
 * What the card-list reply of deposit or withdraw sets for the amount page and its checks.
 */
public class DWData {
    public static String note;
    public static BigDecimal minAmount;
    public static BigDecimal canWithdrawAmount;
    public static BigDecimal limitPerDeal;
    public static BigDecimal withdrawHandFee;
    /**
     * How a payment is verified: "sms", "shortPwd" or "pwd".
     */
    public static String validateType;
}
