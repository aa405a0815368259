/*
 * One bank entry from the add-card replies, with its card types in bankCardList and, for a
 * recommended card, the fields of that card. Pages walk the card types with getDefalutCard and
 * then getNextCard, which share the cursor shownCard. getRecommendCard copies the recommended
 * fields into a Card. The static payCard is shared by all instances.
 */
package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;

/**
 * A bank the user may add a card of, with the card types it supports; a recommended bank also
 * names the card (its tail, phone and quick pay id) that the user had or holds under the same
 * identity.
 */
public class SupportAddBank {
    /**
     * The card type chosen on the card-details page, read when the order is paid with it.
     */
    public static SupportBankCard payCard;

    public String bankId;
    public String bankName;
    public String bankStyleId;
    public String iconUrl;
    public String cardType;
    public String cardNoTail;
    public String mobilePhone;
    public String quickPayId;
    public String coreAccountId;
    public String helpAddress;
    public boolean maintain;
    public boolean sameIdentity;
    // 签约后直接付款(sign_pay.htm)
    public boolean signAndPay;
    public ArrayList<SupportBankCard> bankCardList;
    public SupportCouponInfo proposalCoupon;
    public ArrayList<SignAgreementInfo> showAgreementInfo;

    /**
     * Index of the card type last handed out; transient, so Gson skips it when toString serialises
     * the object.
     */
    private transient int shownCard;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * A card the user had (its tail is known), offered again.
     */
    public boolean isRecommendCard() {
        // A non-empty cardNoTail is the only test; entries without a tail are plain banks.
        return !TextUtils.isEmpty(cardNoTail);
    }

    /**
     * A card held under the same identity in another account.
     */
    public boolean isSameIdentityRecommend() {
        return isRecommendCard() && sameIdentity;
    }

    public String getRecommendCardName() {
        if (!isRecommendCard()) {
            return bankName;
        }
        // Any card type other than "credit" gets the debit name. Example: bank name A, type credit
        // and tail 1234 give A, the credit name, then "(1234)".
        String type = "credit".equals(cardType) ? "信用卡" : "储蓄卡";
        return bankName + type + "(" + cardNoTail + ")";
    }

    public boolean supportGateSign() {
        // True when any one card type supports gate signing; false for a null or empty list.
        if (bankCardList != null) {
            for (SupportBankCard card : bankCardList) {
                if (card.supportGateSign) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean onlyOneCard() {
        return bankCardList != null && bankCardList.size() == 1;
    }

    public SupportBankCard getDefalutCard() {
        // Resets the cursor to the first type so that getNextCard starts after it; the reset
        // happens even when the list is empty.
        shownCard = 0;
        return bankCardList == null || bankCardList.isEmpty() ? null : bankCardList.get(0);
    }

    /**
     * The card type after the one shown, or null after the last.
     */
    public SupportBankCard getNextCard() {
        // Example: with three types, after getDefalutCard the next calls return index 1, then 2,
        // then null, and the cursor stays at 2.
        if (bankCardList == null || shownCard + 1 >= bankCardList.size()) {
            return null;
        }
        shownCard++;
        return bankCardList.get(shownCard);
    }

    /**
     * The recommended card as a card of the account, to be signed again.
     */
    public Card getRecommendCard() {
        // A fresh Card on each call; quickPayId goes to bankQuickPayId and sameIdentity goes to
        // isSameIdentityCard.
        Card card = new Card();
        card.bankQuickPayId = quickPayId;
        card.bankId = bankId;
        card.bankName = bankName;
        card.cardType = cardType;
        card.cardNoTail = cardNoTail;
        card.mobilePhone = mobilePhone;
        card.iconUrl = iconUrl;
        card.isSameIdentityCard = sameIdentity;
        return card;
    }

    @Override
    public String toString() {
        return SdkGson.getGson().toJson(this);
    }
}
