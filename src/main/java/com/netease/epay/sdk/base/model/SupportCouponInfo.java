/*
 * Holds a coupon's id, type, amount text, coupon id list and its red packets, each packet reduced
 * to an id. The lists stay null unless set.
 */
package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * A coupon the order may use with a card: its id and type, what it takes off, and the red packets
 * it is made of.
 */
public class SupportCouponInfo {
    public String id;
    public String couponType;
    public String amountDesc;
    public List<String> couponIdList;
    public List<HongBaoInfo> hongBaoList;

    public static class HongBaoInfo {
        public String hongBaoId;
    }
}
