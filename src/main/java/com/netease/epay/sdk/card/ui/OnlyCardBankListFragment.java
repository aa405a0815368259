/*
 * Reuses CardBankListFragment and changes only where a chosen bank leads. getInstance passes the
 * bank JSON in the arguments under the parent's KEY_BANK_JSON.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;

/**
 * The list of banks of the add-card flow; a bank opens the flow's own card-details page.
 */
public class OnlyCardBankListFragment extends CardBankListFragment {

    public static OnlyCardBankListFragment getInstance(String bankJson) {
        OnlyCardBankListFragment fragment = new OnlyCardBankListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void jumpToCardBankDetail(String json) {
        // The cast requires the fragment to sit in a FragmentLayoutActivity; any other host throws
        // ClassCastException.
        new OnlyCardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), json);
    }
}
