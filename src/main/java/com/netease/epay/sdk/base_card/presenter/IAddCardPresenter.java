/*
 * Contract between the add-card first page and its presenter. The page passes in the typed card
 * number, the expiry, a scan result as JSON and a TextView to fill with a discount, and calls
 * destory when it is done.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import org.json.JSONObject;

/**
 * The add-card first page's presenter: the card number's bank, the next step, the credit card's
 * expiry, the discount shown, a scanned card, and a card chosen again.
 */
public interface IAddCardPresenter {
    void queryCardBin(String cardNum);

    void nextClick(String inputCardNum);

    void updateCreditExpire(String expire);

    void showDiscount(TextView tv, GetDeductionByBankMsg msg);

    void changeCard();

    boolean isIdentified();

    void updateOcrParams(JSONObject ocrJson);

    void destory();
}
