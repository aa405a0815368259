/*
 * Gson-mapped holder for one merchant wallet sub-order id string.
 */
package com.netease.epay.sdk.pay.model;

import com.google.gson.annotations.SerializedName;

public class CombinationEpayOrder {

    @SerializedName("merchantWalletSubOrderId")
    public String merchantWalletSubOrderId;

}
