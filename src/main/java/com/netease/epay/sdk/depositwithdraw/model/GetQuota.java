/*
 * Reply holder with one nested object; each quota comes both as a value and as a display text.
 */
package com.netease.epay.sdk.depositwithdraw.model;

/**
 * The deposit quota ("get_charge_quota.htm").
 */
public class GetQuota {
    public ChargeQuota chargeQuota;

    public static class ChargeQuota {
        public String totalQuota;
        public String totalQuotaDesc;
        public String restQuota;
        public String restQuotaDesc;
    }
}
