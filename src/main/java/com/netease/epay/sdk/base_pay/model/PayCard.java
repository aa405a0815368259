/*
 * Extends the shared Card with two flags that answer INeedFacePromotion and ISupportPasswdFreePay
 * directly. It also keeps a private points object, reached through a getter and a setter.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.INeedFacePromotion;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.train.model.BankJifenDto;

/**
 * A bound card as the pay page offers it (an item of the server's cardInfos), with the bank
 * points the order may use on it.
 */
public class PayCard extends Card implements INeedFacePromotion, ISupportPasswdFreePay {
    public boolean needFacePromotion;
    public boolean supportPasswdFreePay;
    /**
     * The card's bank points; null until setJifen stores a value, and never filled by the other
     * fields.
     */
    private BankJifenDto jifen;

    public BankJifenDto getJifen() {
        return jifen;
    }

    public void setJifen(BankJifenDto jifen) {
        this.jifen = jifen;
    }

    @Override
    public boolean needFacePromotion() {
        return needFacePromotion;
    }

    @Override
    public boolean supportPasswdFreePay() {
        return supportPasswdFreePay;
    }
}
