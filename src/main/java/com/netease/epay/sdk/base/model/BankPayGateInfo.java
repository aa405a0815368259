/*
 * Serializable so it can travel in an Intent or Bundle; any PayGateInfo or SignAgreementInfo it
 * holds must be Serializable too, or writing it fails.
 */
package com.netease.epay.sdk.base.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What adding a card of a bank asks for ("query_bank_pay_gate"): the card's details and the
 * agreements to sign.
 */
public class BankPayGateInfo implements Serializable {
    public PayGateInfo payGateInfo;
    public ArrayList<SignAgreementInfo> signAgreementInfos;
}
