/*
 * Overrides only which fragment the base CardBankDetailHelper opens. The bank info string is
 * passed on unchanged to OnlyCardBankDetailFragment.
 */
package com.netease.epay.sdk.card.biz;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;

/**
 * Opens the add-card flow's own card-details page for a bank that signs through its own page.
 */
public class OnlyCardBankDetailHelper extends CardBankDetailHelper {
    @Override
    protected Fragment getCardBankDetailFragment(String bankInfo) {
        return OnlyCardBankDetailFragment.getInstance(bankInfo);
    }
}
