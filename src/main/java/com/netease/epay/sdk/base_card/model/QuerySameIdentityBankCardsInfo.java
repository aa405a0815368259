/*
 * Data holder for the same-identity card reply. It can also be built from a single SupportAddBank,
 * so a page can show one recommended card in the same way.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards held under the user's identity in other accounts ("query_same_identity_bank_cards"),
 * the checks that bringing them over needs and the agreements shown.
 */
public class QuerySameIdentityBankCardsInfo {
    public ArrayList<SupportAddBank> bankCards;
    public List<String> riskValidateItems;
    public ArrayList<SignAgreementInfo> showAgreementInfos;

    public SupportAddBank getDefaultCard() {
        // The first card is the default; null when the list is missing or empty.
        return bankCards == null || bankCards.isEmpty() ? null : bankCards.get(0);
    }

    /**
     * The page's data for one recommended card.
     */
    public static QuerySameIdentityBankCardsInfo fromCard(SupportAddBank card) {
        QuerySameIdentityBankCardsInfo info = new QuerySameIdentityBankCardsInfo();
        // The list is always created, so a null card gives an empty list and getDefaultCard then
        // returns null.
        info.bankCards = new ArrayList<>();
        if (card != null) {
            info.bankCards.add(card);
            info.showAgreementInfos = card.showAgreementInfo;
        }
        return info;
    }
}
