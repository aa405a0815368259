/*
 * Plugs the pay flow's bank detail page into CardBankDetailHelper by returning a
 * PayCardBankDetailFragment built from the given bankInfo string.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.pay.ui.card.PayCardBankDetailFragment;

/**
 * 支付流程中打开银行详情页
 */
public class PayCardBankDetailHelper extends CardBankDetailHelper {

    @Override
    protected Fragment getCardBankDetailFragment(String bankInfo) {
        return PayCardBankDetailFragment.getInstance(bankInfo);
    }
}
