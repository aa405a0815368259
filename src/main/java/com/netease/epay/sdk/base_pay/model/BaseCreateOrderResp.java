/*
 * Holds the order id and redirect pay URL that Gson reads from an order-creation response.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * 创建时生成的订单号和支付链接
 */
public class BaseCreateOrderResp {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("redirectPayUrl")
    public String redirectPayUrl;
}
