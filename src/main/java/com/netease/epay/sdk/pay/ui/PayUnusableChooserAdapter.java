/*
 * Keeps only the pay choosers that report themselves unusable, taken from whatever source the base
 * adapter supplies.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

import com.netease.epay.sdk.base.model.IPayChooser;

/**
 * 暂不可用的支付方式
 */
public class PayUnusableChooserAdapter extends PayChooserAdapter {

    public PayUnusableChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean accept(IPayChooser payChooser) {
        return !payChooser.isUsable();
    }
}
