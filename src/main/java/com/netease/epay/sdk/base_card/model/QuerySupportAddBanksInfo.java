/*
 * Data holder for a bank list reply, with a check that treats a missing list the same as an empty
 * one.
 */
package com.netease.epay.sdk.base_card.model;

import java.util.ArrayList;

/**
 * The banks a card can be added of without typing its number ("query_gate_sign_bank_list").
 */
public class QuerySupportAddBanksInfo {
    public ArrayList<SupportAddBank> supportBanks;

    public boolean hasSupportBanks() {
        return supportBanks != null && !supportBanks.isEmpty();
    }
}
