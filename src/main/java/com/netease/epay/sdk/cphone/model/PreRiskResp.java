/*
 * Plain holder filled from the pre-risk reply, with no logic of its own.
 */
package com.netease.epay.sdk.cphone.model;

/**
 * pre_check_risk.data: whether the device's phone number must be checked, and the number to check.
 */
public class PreRiskResp {
    public boolean needCheckPhoneNo;
    public String phoneNo;
}
