/*
 * Switches the vertical-centre rule on the RelativeLayout params of a bank name view, moving the
 * view out of or back to the middle of its row.
 */
package com.netease.epay.sdk.base_card.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The bank name of a bank row: centred when it stands alone, above centre when a second line
 * (maintenance or discount) shows under it.
 */
public class CardBankListItemUtil {
    public static void updateBankNameLayout(View bankNameView, boolean maintainOrDiscount) {
        if (bankNameView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = bankNameView.getLayoutParams();
        // Views under any other kind of parent layout are left alone.
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            if (maintainOrDiscount) {
                rlp.removeRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            // Setting the params back makes the view lay out again with the changed rule.
            bankNameView.setLayoutParams(rlp);
        }
    }
}
