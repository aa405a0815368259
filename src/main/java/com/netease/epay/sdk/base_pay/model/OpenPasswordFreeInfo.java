/*
 * A plain holder with no logic. canFastRefundImg is a string for the picture, and the agreements
 * reuse the shared SignAgreementInfo type.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

/**
 * What the pay page shows to open password-free pay with the payment: the title, the
 * agreements and the fast-refund picture.
 */
public class OpenPasswordFreeInfo {
    public String openTitle;
    public String canFastRefundImg;
    public List<SignAgreementInfo> passFreePayAgreements;
}
