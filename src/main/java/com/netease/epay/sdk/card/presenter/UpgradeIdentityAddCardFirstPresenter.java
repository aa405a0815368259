/*
 * Overrides one check of AddCardFirstPresenter: isIdentified always returns false, so every branch
 * that depends on it takes the unidentified path.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;

/**
 * The first add-card step when the card raises the account's identity level: the holder's name
 * and ID are always asked on the next step, whatever identity the account already has.
 */
public class UpgradeIdentityAddCardFirstPresenter extends AddCardFirstPresenter {

    public UpgradeIdentityAddCardFirstPresenter(AddCard1Fragment host) {
        super(host);
    }

    @Override
    public boolean isIdentified() {
        return false;
    }
}
