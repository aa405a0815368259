/*
 * Lists the specific cards that can be added for paying. The source is a fresh copy of
 * PayData.specificCardInfos, empty when that is null, and every entry is accepted whether or not
 * it is usable.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加支付的指定银行卡
 */
public class PaySpecificCardChooserAdapter extends PayChooserAdapter {

    public PaySpecificCardChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<IPayChooser> source() {
        // A new list on each call, so the adapter never changes PayData's list.
        List<IPayChooser> cards = new ArrayList<>();
        if (PayData.specificCardInfos != null) {
            cards.addAll(PayData.specificCardInfos);
        }
        return cards;
    }

    @Override
    protected boolean accept(IPayChooser payChooser) {
        return true;
    }
}
