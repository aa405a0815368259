/*
 * Reuses PayChooserAdapter's list and row view but swaps the source to the combine-pay data in
 * PayData, balance first and then cards. Every item is accepted, so unusable entries stay listed;
 * getView still disables their rows.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合支付中可与余额组合的支付方式：余额与可组合的卡
 */
public class PayBalanceCombineChooserAdapter extends PayChooserAdapter {

    public PayBalanceCombineChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<IPayChooser> source() {
        List<IPayChooser> list = new ArrayList<>();
        if (PayData.combineBalanceInfo != null) {
            list.add(PayData.combineBalanceInfo);
        }
        if (PayData.combineCardInfos != null) {
            list.addAll(PayData.combineCardInfos);
        }
        return list;
    }

    @Override
    protected boolean accept(IPayChooser payChooser) {
        return true;
    }
}
