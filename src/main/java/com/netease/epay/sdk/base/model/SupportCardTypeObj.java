/*
 * Groups banks under one card type. banks starts as an empty list, so it is never null unless
 * reassigned.
 */
package com.netease.epay.sdk.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A card type (debit, credit) and the banks that issue it.
 */
public class SupportCardTypeObj {
    public String cardType;
    public List<SupportBanks> banks = new ArrayList<>();
}
