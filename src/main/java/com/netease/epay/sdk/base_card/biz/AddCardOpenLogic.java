/*
 * Holds the card-details fragment and its presenter for the bank-page route and offers a static
 * check for whether an app package is installed. The check asks the PackageManager for the package
 * info and turns NameNotFoundException into false. hostResume is kept as a hook with an empty
 * body.
 */
package com.netease.epay.sdk.base_card.biz;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;

/**
 * Adding a card through the bank's own page or app: whether China Merchants Bank's app is on the
 * device (the server is told when it is not), and the card-details page coming back.
 */
public class AddCardOpenLogic {
    static final String CMB_APP_PACKAGE = "cmb.pb";

    private final CardBankDetailFragment host;
    private final CardBankDetailPresenter presenter;

    public AddCardOpenLogic(CardBankDetailFragment host, CardBankDetailPresenter presenter) {
        this.host = host;
        this.presenter = presenter;
    }

    public static boolean isCMBAppInstalled(Context context) {
        // A null context answers false rather than throwing.
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 fetch only the basic package info; success alone is the answer, and the
            // result is not read.
            context.getPackageManager().getPackageInfo(CMB_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The card-details page is back in front; the bank's page reports its result through the web
     * page's own handler, so there is nothing to pick up here.
     */
    public void hostResume() {
    }
}
