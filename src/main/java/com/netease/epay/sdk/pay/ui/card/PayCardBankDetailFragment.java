/*
 * Pay-flow bank detail screen: getInstance passes the bank style id, initPresenter attaches the
 * pay presenter and logs a noCardBind entry event, and the next button reads agree to the terms
 * and pay now.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.pay.presenter.PayCardBankDetailPresenter;

public class PayCardBankDetailFragment extends CardBankDetailFragment {

    public static Fragment getInstance(String bankStyleId) {
        return setArguments(new PayCardBankDetailFragment(), bankStyleId);
    }

    @Override
    protected void initPresenter() {
        presenter = new PayCardBankDetailPresenter(this);
        //埋点
        new TrackEventBiz().enterBindCard(getActivity(), "noCardBind");
    }

    @Override
    protected String getBtnNextText() {
        return "同意协议并立即付款";
    }
}
