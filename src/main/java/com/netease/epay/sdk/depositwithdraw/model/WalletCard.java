/*
 * Reply holder whose amounts arrive as strings, while DWData holds the same kind of values as
 * BigDecimal for the checks.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

/**
 * The cards to deposit from or withdraw to ("get_charge_quickPay_list.htm",
 * "get_withdraw_quickPay_list.htm") with the amounts and the verify type.
 */
public class WalletCard {
    public ArrayList<Card> cardInfos;
    public String note;
    public String minAmount;
    public String canWithdrawAmount;
    public String limitPerDeal;
    public String handleFee;
    public String validateType;
    public String mobilePhone;
}
