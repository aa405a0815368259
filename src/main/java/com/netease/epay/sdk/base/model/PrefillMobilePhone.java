/*
 * Holds the prefilled number, its type and the quick-pay id of its card. It is Serializable and
 * has no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The phone number the server fills in for a card ("query_prefill_mobile_phone"), whose kind and
 * card it comes from.
 */
public class PrefillMobilePhone implements java.io.Serializable {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
