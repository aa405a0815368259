/*
 * Posts get_order_retention_coupon.htm with only the biz type in the body, tied to the
 * PayingActivity given at construction, and delivers the RetainDiscountInfo result to the caller's
 * callback.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base_pay.model.RetainDiscountInfo;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * 查询订单的挽留优惠券
 */
public class GetOrderRetentionCouponBiz {
    private final PayingActivity actv;

    public GetOrderRetentionCouponBiz(PayingActivity actv) {
        this.actv = actv;
    }

    public void refreshHomeData(NetCallback<RetainDiscountInfo> callback) {
        HttpClient.startRequest("get_order_retention_coupon.htm", new JsonBuilder().addBizType().build(), false, actv, callback);
    }
}
