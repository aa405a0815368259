package com.netease.epay.sdk.wallet.model;

/**
 * The merchant CBG wallet's account (get_merchant_wallet_balance.htm): its owner, balances, bill page
 * and pay settings.
 */
public class CBGAccountDetail extends FingerprintStatus {
    public boolean identified;
    public String maskRealName;
    public CBGBalanceInfo balanceInfo;
    public String h5AccountDetail;
    public String selfHelpUrl;
    public String maskProtectPhone;
    public boolean hasShortPwd;
    public boolean hasPassProtectCard;
    public boolean isFreePassProtect;

    public static class CBGBalanceInfo {
        public String walletAmount;
        public String withdrawAmount;
        public String inspectAmount;
        public String walletNote;
    }
}
