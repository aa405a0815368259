/*
 * Adapts the recommended-bank list to the card flow by taking the card JSON from
 * AddOrVerifyCardController. A chosen bank opens the gateway-sign detail page or
 * OnlyAddCard1Fragment. A re-sign choice stores the card on the shared "card" controller before
 * switching, and the stored card is cleared whenever this fragment is shown again.
 */
package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OnlyRecommendBankListFragment extends RecommendBankListFragment {
    public static FullSdkFragment getInstance(String sameIdentityMsg) {
        OnlyRecommendBankListFragment resultFragment = new OnlyRecommendBankListFragment();
        // The same-identity message becomes the fragment's arguments.
        return setArguments(resultFragment, sameIdentityMsg);
    }

    @Override
    protected JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonObjForCard();
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        super.jumpToBankPage(bank);
        // Routing happens only when hosted in AddCardActivity. Banks that support gateway signing
        // go to the detail page, and all others go to the next add-card fragment.
        if (getContext() instanceof AddCardActivity) {
            if (bank.supportGateSign()) {
                OnlyCardBankDetailHelper helper = new OnlyCardBankDetailHelper();
                helper.jumpToCardBankDetail((AddCardActivity) getContext(), bank.toString());
            } else {
                ((AddCardActivity) getContext()).setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToReSignCardPage(SupportAddBank bank) {
        super.jumpToReSignCardPage(bank);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // Without a controller or an AddCardActivity host, the card is not stored and no
        // navigation happens.
        if (controller != null && getContext() instanceof AddCardActivity) {
            controller.recommendReSignCard = bank.getRecommendCard();
            ((AddCardActivity) getContext()).setContentFragment(new OnlyAddCard1Fragment());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing on re-show stops a card chosen earlier from being reused after the user comes
        // back to this list.
        if (!hidden) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.recommendReSignCard = null;
            }
        }
    }
}
