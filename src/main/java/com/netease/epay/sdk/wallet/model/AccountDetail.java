/*
 * Wallet account model that adds balance, counts and security and charge flags to the permission
 * fields inherited from FingerprintStatus.
 */
package com.netease.epay.sdk.wallet.model;

public class AccountDetail extends FingerprintStatus {
    public boolean isCanUseCertificate;
    public String couponMainUrl;
    public String cardCount;
    public BalanceInfo balanceInfo;
    public String hongbaoCount;
    public boolean isAllowCharge;
    public boolean hasShortPwd;
    public boolean hasPassProtectCard;
    public boolean isFreePassProtect;
    public boolean hasGeneralToken;
}
