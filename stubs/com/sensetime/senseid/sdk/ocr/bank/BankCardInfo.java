// Stand-in for SenseTime's bank-card recognition SDK (SenseID OCR, a native engine no registry serves):
// a recognised card.
package com.sensetime.senseid.sdk.ocr.bank;

import android.graphics.Rect;

public class BankCardInfo {
    private String cardNumber, bankName, bankId, cardName, cardType;
    private Rect numberRect;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public Rect getNumberRect() {
        return numberRect;
    }
}
