/*
 * The list of matching banks, which stays null unless a parser sets it.
 */
package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * The bank and card type a card number belongs to (the card bin query).
 */
public class QueryCardTypeInfo {
    public List<SupportBanks> supportBanks;
}
