/*
 * Data holder for the retain-offer reply: a list of RetentionInfo entries, each with the way
 * offered, its texts and a coupon description, with getters for three of them.
 */
package com.netease.epay.sdk.base_card.model;

import java.util.ArrayList;

/**
 * What the add-card flow offers a user who is leaving it (a coupon, another way).
 */
public class QueryRetentionInfos {
    public ArrayList<RetentionInfo> retentionInfos;

    public static class RetentionInfo {
        public String way;
        public String content;
        public String title;
        public String wayContent;
        public String couponDesc;

        public String getTitle() {
            return title;
        }

        public String getWayContent() {
            return wayContent;
        }

        public String getCouponDesc() {
            return couponDesc;
        }
    }
}
