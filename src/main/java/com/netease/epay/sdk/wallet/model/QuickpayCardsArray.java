package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

/**
 * The account's bound cards as the card lists ask for them.
 */
public class QuickpayCardsArray {
    public ArrayList<Card> cardInfos;
}
