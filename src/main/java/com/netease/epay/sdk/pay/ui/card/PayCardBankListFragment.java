/*
 * Builds a bank-list fragment that carries its bank JSON in its arguments. When a bank is picked,
 * it opens the bank detail screen through a helper and then records the click on the "pay"
 * controller, if that controller is registered.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;

public class PayCardBankListFragment extends CardBankListFragment {

    /**
     * The JSON goes into the arguments bundle under "epay_bundle_bank_json" rather than a field,
     * so it survives when the system re-creates the fragment.
     */
    public static PayCardBankListFragment getInstance(String bankJson) {
        PayCardBankListFragment sdkCardListFragment = new PayCardBankListFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("epay_bundle_bank_json", bankJson);
        sdkCardListFragment.setArguments(bundle);
        return sdkCardListFragment;
    }

    @Override
    protected void jumpToCardBankDetail(String json) {
        new PayCardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), json);
        PayController payController = ControllerRouter.getController("pay");
        if (payController != null) {
            payController.recordOneClickAddCardClick();
        }
    }
}
