/*
 * Static helpers for the add-card pages: a check of a server return code against a shared list,
 * and two builders that turn bank or card lists into JSON array strings for tracking. No per-page
 * state is kept here. The code list is static and mutable, so anything added to it applies to
 * every page that calls the check.
 */
package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the add-card flow shared by its pages.
 */
public class AddCardLogic {
    /**
     * Server codes that mean the SMS code is no longer valid. No file names them, so none is filled
     * in; such answers take the pages' other error paths.
     */
    public static final List<String> authCodeInvalidCodes = new ArrayList<>();

    public static boolean isAuthCodeInvalid(String retcode) {
        // A null code is never treated as invalid, and matching is exact string equality through
        // contains.
        return retcode != null && authCodeInvalidCodes.contains(retcode);
    }

    /**
     * The recommended banks, for tracking: their ids and names as a JSON array.
     */
    public static String getRecommendBankData(List<? extends SupportAddBank> banks) {
        JSONArray array = new JSONArray();
        // A null list yields "[]" rather than null, so callers always get a JSON array string.
        if (banks != null) {
            for (SupportAddBank bank : banks) {
                JSONObject item = new JSONObject();
                LogicUtil.jsonPut(item, "bankId", bank.bankId);
                LogicUtil.jsonPut(item, "bankName", bank.bankName);
                array.put(item);
            }
        }
        return array.toString();
    }

    /**
     * The recommended cards, for tracking: bank, card type and tail as a JSON array.
     */
    public static String getRecommendCardData(List<? extends SupportAddBank> cards) {
        JSONArray array = new JSONArray();
        if (cards != null) {
            for (SupportAddBank card : cards) {
                JSONObject item = new JSONObject();
                // Same shape as the bank data, but each item carries the card type and tail in
                // place of the bank name.
                LogicUtil.jsonPut(item, "bankId", card.bankId);
                LogicUtil.jsonPut(item, "cardType", card.cardType);
                LogicUtil.jsonPut(item, "cardNoTail", card.cardNoTail);
                array.put(item);
            }
        }
        return array.toString();
    }
}
