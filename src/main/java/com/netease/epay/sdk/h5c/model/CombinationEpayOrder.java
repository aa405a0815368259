/*
 * Gson-mapped holder for a single wallet sub-order identifier under its JSON key.
 */
package com.netease.epay.sdk.h5c.model;

import com.google.gson.annotations.SerializedName;

public class CombinationEpayOrder {

    @SerializedName("merchantWalletSubOrderId")
    public String merchantWalletSubOrderId;

}
