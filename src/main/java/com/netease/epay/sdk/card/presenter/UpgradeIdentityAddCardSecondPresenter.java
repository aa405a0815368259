/*
 * Overrides only where the holder's name comes from, reading it from the form instead of the
 * account.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base_card.ui.IAddCardView;

/**
 * The second add-card step when the card raises the account's identity level: the holder's name
 * is the one typed in, not the account's.
 */
public class UpgradeIdentityAddCardSecondPresenter extends OnlyAddCardSecondPresenter {

    public UpgradeIdentityAddCardSecondPresenter(IAddCardView host) {
        super(host);
    }

    @Override
    protected String getCardAccountName() {
        // Reads the input layout's field at index 4, so that index must match the position of the
        // name field in the host's layout.
        return host.getInputLayout().getContent(4);
    }
}
