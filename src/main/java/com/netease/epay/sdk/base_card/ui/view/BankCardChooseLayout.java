/*
 * Vertical list of card-type rows built from a bank's bankCardList. update rebuilds the rows and
 * clears the choice. A tap calls select, which puts a check icon on that row, records it as
 * selectedCard and tells the listener. rows and cards are kept in step, index for index, and
 * select relies on that.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The card types of a bank (debit, credit) to pick one from; the picked one is marked.
 */
public class BankCardChooseLayout extends LinearLayout {
    public interface OnCardSelectListener {
        void onSelect(SupportBankCard card);
    }

    private final List<TextView> rows = new ArrayList<>();
    /**
     * Holds the bank's own list rather than a copy, so rows and cards match by index only until
     * that list changes.
     */
    private List<SupportBankCard> cards = new ArrayList<>();
    private SupportBankCard selectedCard;
    private OnCardSelectListener listener;

    public BankCardChooseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemSelectedListener(OnCardSelectListener listener) {
        this.listener = listener;
    }

    public SupportBankCard getSelectedCard() {
        return selectedCard;
    }

    public void update(SupportAddBank bank) {
        removeAllViews();
        rows.clear();
        // The previous choice is dropped, so getSelectedCard returns null until the user taps a
        // row again.
        selectedCard = null;
        cards = bank == null || bank.bankCardList == null ? new ArrayList<SupportBankCard>() : bank.bankCardList;
        for (final SupportBankCard card : cards) {
            TextView row = new TextView(getContext());
            row.setText(card.bankName + " " + card.getBankTypeName());
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(card);
                }
            });
            rows.add(row);
            addView(row);
        }
    }

    void select(SupportBankCard card) {
        selectedCard = card;
        for (int i = 0; i < rows.size(); i++) {
            // Compares by reference, so only the object passed in is marked; the check drawable
            // goes on the right side, and 0 clears it on the other rows.
            rows.get(i).setSelected(cards.get(i) == card);
            rows.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    cards.get(i) == card ? com.netease.epay.sdk.base_card.R.drawable.epaysdk_icon_checked : 0, 0);
        }
        if (listener != null) {
            // The listener fires on every tap, even a tap on the row already chosen.
            listener.onSelect(card);
        }
    }
}
