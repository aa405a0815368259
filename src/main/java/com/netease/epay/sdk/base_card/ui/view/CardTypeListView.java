/*
 * ListView of banks that keeps its CardBankAdapter and wires up a SidebarView found in an outer
 * view, so touching a letter scrolls the list to that letter's rows. setOverlayView must run
 * before updateArrLetters, which does nothing without a sidebar.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.CardBankAdapter;

/**
 * The list of banks to choose a card type from, with the letter index beside it.
 */
public class CardTypeListView extends ListView {
    private CardBankAdapter adapter;
    private SidebarView sidebarView;

    public CardTypeListView(Context context) {
        super(context);
    }

    public CardTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CardBankAdapter adapter) {
        // Kept here as well so that the letter callback can ask it for section positions.
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Binds the letter index and the big letter of the page around the list.
     */
    public void setOverlayView(View view) {
        sidebarView = view.findViewById(R.id.sidebarView_main);
        TextView letterView = view.findViewById(R.id.textView_dialog);
        // Without a sidebar in the given view nothing is wired; the letter view may still be null,
        // and SidebarView checks for that before use.
        if (sidebarView == null) {
            return;
        }
        sidebarView.setTextView(letterView);
        sidebarView.setOnLetterClickedListener(new SidebarView.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String letter) {
                if (adapter != null) {
                    // A negative position is raised to 0, so the list goes to its top in that
                    // case.
                    setSelectionFromTop(Math.max(adapter.getPositionForSection(letter), 0), 0);
                }
            }
        });
    }

    public void updateArrLetters(String[] letters) {
        if (sidebarView != null) {
            sidebarView.updateArrLetters(letters);
            sidebarView.setVisibility(VISIBLE);
        }
    }
}
