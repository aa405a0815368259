package com.netease.epay.sdk.base_pay.model;

/**
 * The promotion shown for paying outside the CBG wallet.
 */
public class OutCbgPromotionInfo {
}
