/*
 * Holds the query_order_info answer and reuses GetPayAmount.Amount for its amounts. Its two
 * methods only read flags of the answer.
 */
package com.netease.epay.sdk.base_pay.model;

import java.util.List;

/**
 * The order as the order page shows it ("query_order_info"): its details, amounts, the
 * buttons offered and where to pay it on the web.
 */
public class QueryOrderInfo {
    public Order order;
    public GetPayAmount.Amount amount;
    public List<OrderOperate> orderOperates;
    public String notes;
    public String otherAccountNote;
    public String redirectPayUrl;
    public boolean createProxyOrder;

    public boolean shouldCreateProxyOrder() {
        return createProxyOrder;
    }

    public boolean isPaySuccess() {
        // A missing order counts as unpaid. The status must be exactly "SUCCESS", so "success" or
        // any other value is false.
        return order != null && "SUCCESS".equals(order.orderStatus);
    }

    public static class Order {
        public String orderId;
        public String orderName;
        public String orderAmount;
        public String handFee;
        public String platformName;
        public String orderTime;
        public String behavior;
        public String userNotes;
        public String orderStatus;
        public String orderStatusDesc;
        public String orderPayAccountId;
        public String payAccountId;
        public String payByAuto;
    }

    /**
     * One button the order page can offer: its action, its text and a coupon note.
     */
    public static class OrderOperate {
        public String action;
        public String content;
        public String couponDesc;
    }
}
