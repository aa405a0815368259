/*
 * Overrides the add-card jump of CardBankDetailPresenter for the pay flow. It looks up the current
 * activity from FrameworkActivityManager and, only when that is a CardPayActivity, swaps in the
 * first add-card fragment with the given source.
 */
package com.netease.epay.sdk.pay.presenter;

import android.app.Activity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard1Fragment;

/**
 * 支付流程中的银行详情页：加卡的第一步在快捷支付容器中打开
 */
public class PayCardBankDetailPresenter extends CardBankDetailPresenter {

    public PayCardBankDetailPresenter(CardBankDetailFragment host) {
        super(host);
    }

    @Override
    public void jumpToAddCard1(String from) {
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        // Any other current activity, or none, makes the jump a no-op.
        if (activity instanceof CardPayActivity) {
            ((CardPayActivity) activity).setContentFragment(PayAddCard1Fragment.getInstance(from));
        }
    }
}
