/*
 * Static fields shared across the process. Every read first asks isCbg, which needs the "wallet"
 * controller registered with channel 1 and cbgAccountDetail set. If both hold, the CBG account is
 * read. Otherwise the own account is read, and a missing account gives false or null. Updates make
 * the same choice and are dropped when the chosen account is missing.
 */
package com.netease.epay.sdk.wallet;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.model.AccountDetail;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

/**
 * The wallet's accounts as the server last answered them; the pay settings read the account of the
 * wallet's channel (the CBG wallet for channel 1, the wallet's own account otherwise).
 */
public class WalletData {
    public static AccountDetail accountDetail;
    public static CBGAccountDetail cbgAccountDetail;
    public static MarketAccountDetail marketAccountDetail;

    private static boolean isCbg() {
        // The cast expects "wallet" to be registered only as a WalletController. A null from the
        // router means not CBG.
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        return controller != null && controller.channel == 1 && cbgAccountDetail != null;
    }

    /**
     * Returns the chosen account's dto object itself, so updateIsOpenFingerprintPay changes it in
     * place.
     */
    private static FingerprintDto fingerprint() {
        if (isCbg()) {
            return cbgAccountDetail.fingerprintPermissionDto;
        }
        return accountDetail != null ? accountDetail.fingerprintPermissionDto : null;
    }

    public static String getMaskProtectPhone() {
        // Outside the CBG wallet there is no protect phone: the getter gives null and the setter
        // ignores its input.
        return isCbg() ? cbgAccountDetail.maskProtectPhone : null;
    }

    public static void setMaskProtectPhone(String maskProtectPhone) {
        if (isCbg()) {
            cbgAccountDetail.maskProtectPhone = maskProtectPhone;
        }
    }

    /**
     * Only the CBG wallet has a security phone to change.
     */
    public static boolean showModifyPhoneEntrence() {
        return isCbg() && !TextUtils.isEmpty(cbgAccountDetail.maskProtectPhone);
    }

    public static boolean showSelfHelpEntrence() {
        return isCbg() && !TextUtils.isEmpty(cbgAccountDetail.selfHelpUrl);
    }

    public static boolean hasProtect() {
        if (isCbg()) {
            return cbgAccountDetail.hasPassProtectCard;
        }
        // For example, channel 1 with no CBG account loaded falls through to the own account here.
        return accountDetail != null && accountDetail.hasPassProtectCard;
    }

    public static boolean isFreePassProtect() {
        if (isCbg()) {
            return cbgAccountDetail.isFreePassProtect;
        }
        return accountDetail != null && accountDetail.isFreePassProtect;
    }

    public static boolean hasShortPwd() {
        if (isCbg()) {
            return cbgAccountDetail.hasShortPwd;
        }
        return accountDetail != null && accountDetail.hasShortPwd;
    }

    public static void updateHasShortPwd(boolean hasShortPwd) {
        // With neither account loaded the new value is dropped, and hasShortPwd keeps answering
        // false.
        if (isCbg()) {
            cbgAccountDetail.hasShortPwd = hasShortPwd;
        } else if (accountDetail != null) {
            accountDetail.hasShortPwd = hasShortPwd;
        }
    }

    public static boolean isCanSetFingerprintPay() {
        FingerprintDto dto = fingerprint();
        return dto != null && dto.isCanSetFingerprintPay;
    }

    public static boolean isOpenFingerprintPay() {
        FingerprintDto dto = fingerprint();
        return dto != null && dto.isOpenFingerprintPay;
    }

    public static void updateIsOpenFingerprintPay(boolean isOpenFingerprintPay) {
        FingerprintDto dto = fingerprint();
        // With no dto there is no update, and isOpenFingerprintPay keeps answering false.
        if (dto != null) {
            dto.isOpenFingerprintPay = isOpenFingerprintPay;
        }
    }
}
