/*
 * Reply holder whose amounts and time are kept as strings, unparsed.
 */
package com.netease.epay.sdk.depositwithdraw.model;

/**
 * The answer to a deposit or withdraw payment.
 */
public class DepositWithdraw {
    public String withdrawId;
    public String totalAmount;
    public String actualAmount;
    public String handFee;
    public String finishTimeDesc;
}
