/*
 * Takes the card to re-sign either from the card controller or from its caller, then overrides the
 * phone prefill. A card with a phone fills it in locally and marks it as a quick-pay prefill
 * carrying that card's quickPayId; otherwise the parent's prefill runs.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The second add-card step when a card the user had is signed again: its phone is filled in from
 * that card instead of being asked from the server.
 */
public class ResignCardSecondPresenter extends OnlyAddCardSecondPresenter {
    private Card reSignCard;

    public ResignCardSecondPresenter(IAddCardView host) {
        super(host);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // Without a card controller, reSignCard stays null and the parent's prefill is used.
        if (controller != null) {
            reSignCard = controller.reSignCard;
        }
    }

    public ResignCardSecondPresenter(IAddCardView host, Card reSignCard) {
        super(host);
        this.reSignCard = reSignCard;
    }

    @Override
    public void getPrefillMobilePhone() {
        // A card with an empty phone also falls back to the parent, which fills prefillMobilePhone
        // its own way.
        if (reSignCard == null || TextUtils.isEmpty(reSignCard.getMobilePhone())) {
            super.getPrefillMobilePhone();
            return;
        }
        prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
        prefillMobilePhone.phoneType = PREFILL_PHONE_TYPE_QUICKPAY;
        prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
        host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
    }
}
