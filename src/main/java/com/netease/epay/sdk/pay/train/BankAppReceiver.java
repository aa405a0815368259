/*
 * Leaves success abstract for the token string and answers every failure with false from fall,
 * whatever the response or case.
 */
package com.netease.epay.sdk.pay.train;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.train.IReceiver;

/**
 * 银行app支付token的结果：成功得到token，或失败
 */
public abstract class BankAppReceiver extends IReceiver<String> {

    @Override
    public abstract void success(String token);

    @Override
    public boolean fall(NewBaseResponse response, IReceiver.OtherCase otherCase) {
        return false;
    }
}
