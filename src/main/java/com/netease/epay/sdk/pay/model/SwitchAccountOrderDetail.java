/*
 * Holds an order's account-switch details and resolves which pay account applies through
 * getSelectedAccount, which combines orderDto, payAccounts and loginUrl.
 */
package com.netease.epay.sdk.pay.model;

import android.text.TextUtils;

import java.util.List;

public class SwitchAccountOrderDetail {
    public boolean isSupportSwitchPay;

    public String switchPayNote;
    public String loginUrl;
    public String maskedOrderAccountId;
    public String orderAccountId;
    public List<RelatedAccount> payAccounts;
    public OrderDto orderDto;

    // Gate orders use the first related account; other orders use the order's own account.
    public RelatedAccount getSelectedAccount(){
        // Returns null when there is no order data, and also for a gate order whose payAccounts
        // list is null or empty.
        if(orderDto == null)
            return null;
        if (orderDto.isGateOrder && payAccounts != null && payAccounts.size() > 0) {
            return payAccounts.get(0);
        }
        if (!orderDto.isGateOrder) {
            // The built account leaves status null, so its isValid returns false, and canDelete
            // stays false.
            RelatedAccount curAccount = new RelatedAccount();
            curAccount.payAccountId = orderDto.payAccountId;
            curAccount.maskedPayAccountId = orderDto.payAccountShowName;
            curAccount.loginUrl = loginUrl;
            return curAccount;
        }

        return null;
    }
    public static class RelatedAccount {
        public String payAccountId;
        public boolean canDelete;
        public String primaryAccountId;
        public String loginUrl;
        public String maskedPayAccountId;
        String status;

        public boolean isValid(){
            // TextUtils.equals handles null, so a missing status simply reads as not valid.
            return TextUtils.equals(status, "valid");
        }
    }

    public static class OrderDto {
        public boolean isGateOrder;// 是否gate渠道
        public String orderAmount;
        public String payAccountShowName;

        public String payAccountId;
        public String payeeNameNote;// 订单收款方信息
        public String goodsName;
        public String orderId;
    }

}
