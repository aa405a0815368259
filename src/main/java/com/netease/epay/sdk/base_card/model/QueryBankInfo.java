/*
 * Data holder for the bank list reply, made of lists of SupportAllBank entries, plus a helper that
 * builds the recommended-card list shown to the user. toString renders the whole object as JSON
 * through SdkGson.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;

/**
 * The banks a card may be added of ("query_all_sign_bank_list"): those that sign through the
 * bank's own page, all the others, the cards recommended to the user and the order's coupon.
 */
public class QueryBankInfo {
    public ArrayList<SupportAllBank> supportBanks;
    public ArrayList<SupportAllBank> supportGateSignBanks;
    public ArrayList<SupportAllBank> recommendCards;
    public ArrayList<SupportAllBank> sameIdentityBankCards;
    public boolean showSameIdentityBankCards;
    public SupportCouponInfo proposalCoupon;

    public ArrayList<SupportAllBank> getSupportGateSignBanks() {
        return supportGateSignBanks;
    }

    /**
     * The cards held under the same identity (when shown) before the other recommended cards.
     */
    public ArrayList<SupportAllBank> mergeRecommendCards() {
        // A new list on each call, so adding to or removing from the result leaves the fields
        // untouched; the card objects themselves are shared.
        ArrayList<SupportAllBank> merged = new ArrayList<>();
        if (showSameIdentityBankCards && sameIdentityBankCards != null) {
            for (SupportAllBank card : sameIdentityBankCards) {
                // Flags each same-identity card in place, which also changes the object held in
                // sameIdentityBankCards; isSameIdentityRecommend reads this flag.
                card.sameIdentity = true;
                merged.add(card);
            }
        }
        if (recommendCards != null) {
            merged.addAll(recommendCards);
        }
        return merged;
    }

    @Override
    public String toString() {
        return SdkGson.getGson().toJson(this);
    }
}
