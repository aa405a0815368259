package com.netease.epay.sdk.base_pay.model;

/**
 * The prepaid card deduction of the order; selected tells whether the user keeps it on.
 */
public class PrepayInfo {
    /**
     * Static, so one choice is shared by every instance for the whole process, and it starts as
     * true.
     */
    public static boolean selected = true;
    public String deductionAmount;
}
