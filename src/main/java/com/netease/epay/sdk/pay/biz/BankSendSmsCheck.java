/*
 * Maps a card to a numeric flag: 1 when the card exists and isBankSend is true, otherwise 0,
 * including for null.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.model.Card;

/**
 * 银行下发短信的卡：支付时直接走短信验证
 */
public class BankSendSmsCheck {

    /**
     * @return 1 银行下发短信，0 其他
     */
    public static int getBankCheck(Card card) {
        return card != null && card.isBankSend() ? 1 : 0;
    }
}
