/*
 * Plain JUnit tests of the add-card bank models, built from JSON through LogicUtil.json2Array or
 * set field by field. SupportAddBank keeps a cursor over its card list: getDefalutCard resets it
 * to the first card, and getNextCard moves it on and returns null past the end.
 */
package com.netease.epay.sdk.base_card.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.junit.Test;

import java.util.ArrayList;

/**
 * A bank of the add-card lists as the server sends it: its card types shown one after the other,
 * whether it signs through its own page, and how a recommended card is named.
 */
public class SupportAddBankTest {

    @Test
    public void aBanksCardTypesAreShownOneAfterTheOther() {
        SupportAddBank bank = LogicUtil.json2Array("[{\"bankId\":\"08\",\"bankName\":\"招商银行\",\"bankCardList\":["
                + "{\"cardType\":\"debit\",\"supportGateSign\":false},{\"cardType\":\"credit\",\"supportGateSign\":true}]}]",
                SupportAddBank.class).get(0);
        // The bank has two card types, so onlyOneCard is false; supportGateSign is true even
        // though only the credit card has gate signing.
        assertFalse(bank.onlyOneCard());
        assertTrue(bank.supportGateSign());
        SupportBankCard first = bank.getDefalutCard();
        // debit is named 储蓄卡 and credit 信用卡, and getChangeCardType on the debit card gives the
        // credit name.
        assertEquals("储蓄卡", first.getBankTypeName());
        assertEquals("信用卡", first.getChangeCardType());
        assertEquals("信用卡", bank.getNextCard().getBankTypeName());
        // Past the last card, getNextCard returns null.
        assertNull(bank.getNextCard());
        // back to the first, the next one comes again
        assertSame(first, bank.getDefalutCard());
        assertEquals("credit", bank.getNextCard().cardType);
    }

    @Test
    public void aRecommendedCardIsNamedByItsTail() {
        SupportAddBank bank = new SupportAddBank();
        bank.bankName = "招商银行";
        // Without a card tail the bank is not a recommendation and is named by the bank alone;
        // with a tail and a type, the name becomes bank plus type name plus the tail in
        // parentheses.
        assertFalse(bank.isRecommendCard());
        assertEquals("招商银行", bank.getRecommendCardName());
        bank.cardNoTail = "1234";
        bank.cardType = "credit";
        assertTrue(bank.isRecommendCard());
        assertFalse(bank.isSameIdentityRecommend());
        assertEquals("招商银行信用卡(1234)", bank.getRecommendCardName());
    }

    @Test
    public void cardsHeldUnderTheSameIdentityComeFirstWhenShown() {
        QueryBankInfo info = new QueryBankInfo();
        SupportAllBank held = new SupportAllBank();
        held.cardNoTail = "0001";
        SupportAllBank had = new SupportAllBank();
        had.cardNoTail = "0002";
        info.sameIdentityBankCards = new ArrayList<>();
        info.sameIdentityBankCards.add(held);
        info.recommendCards = new ArrayList<>();
        info.recommendCards.add(had);
        // With showSameIdentityBankCards off, only the recommended cards are merged; with it on,
        // the same-identity cards come first and are flagged as such.
        assertEquals(1, info.mergeRecommendCards().size());
        info.showSameIdentityBankCards = true;
        ArrayList<SupportAllBank> merged = info.mergeRecommendCards();
        assertSame(held, merged.get(0));
        assertTrue(merged.get(0).isSameIdentityRecommend());
        assertSame(had, merged.get(1));
    }
}
