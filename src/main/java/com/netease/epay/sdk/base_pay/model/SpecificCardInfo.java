package com.netease.epay.sdk.base_pay.model;

/**
 * A card of a given bank that the order may be paid with once it is bound (the signing list of
 * the pay method page).
 */
public class SpecificCardInfo extends FirstBindCardInfo {
}
