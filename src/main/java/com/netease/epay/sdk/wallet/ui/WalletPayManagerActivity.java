/*
 * Wallet-backed implementation of the manager screen's hooks: every getter and setter delegates to
 * static WalletData state, and refresh() reloads that state from the server before redrawing. The
 * wallet controller's channel picks the endpoint. Channel 0 loads account detail from main.htm,
 * and channel 1 loads the merchant wallet balance with walletType CBG_WALLET. Any other value
 * sends no request and only uploads an error code.
 */
package com.netease.epay.sdk.wallet.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.wallet.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

public class WalletPayManagerActivity extends AbsManagerActivity {

    @Override
    public String getMaskProtectPhone() {
        return WalletData.getMaskProtectPhone();
    }

    @Override
    public String getSelfHelperUrl() {
        // Returns an empty string when there is no merchant wallet detail or its self-help URL is
        // empty; within this class, only the channel 1 refresh fills cbgAccountDetail.
        if (WalletData.cbgAccountDetail != null
                && !TextUtils.isEmpty(WalletData.cbgAccountDetail.selfHelpUrl)) {
            return WalletData.cbgAccountDetail.selfHelpUrl;
        } else {
            return "";
        }
    }

    @Override
    public boolean hasProtect() {
        return WalletData.hasProtect();
    }

    @Override
    public boolean hasShortPwd() {
        return WalletData.hasShortPwd();
    }

    @Override
    public boolean isCanSetFingerprintPay() {
        return WalletData.isCanSetFingerprintPay();
    }

    @Override
    public boolean isFreePassProtect() {
        return WalletData.isFreePassProtect();
    }

    @Override
    public boolean isOpenFingerprintPay() {
        return WalletData.isOpenFingerprintPay();
    }

    @Override
    protected void refresh() {
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        // Without a registered wallet controller, nothing is loaded and the screen keeps its
        // current state.
        if (controller == null) {
            return;
        }
        JSONObject jsonObject = new JsonBuilder().build();
        switch (controller.channel) {
            case 0:
                HttpClient.startRequest("main.htm", jsonObject, false, this, new NetCallback<AccountDetail>() {
                    @Override
                    public void success(FragmentActivity host, AccountDetail result) {
                        // Stores the response in the shared WalletData, so the getters above read
                        // the new values when refreshViewState redraws.
                        WalletData.accountDetail = result;
                        refreshViewState();
                    }
                });
                break;
            case 1:
                // Channel 1 sends the same empty request body plus walletType, which selects the
                // merchant wallet on the server.
                LogicUtil.jsonPut(jsonObject, "walletType", "CBG_WALLET");
                HttpClient.startRequest("get_merchant_wallet_balance.htm", jsonObject, false, this, new NetCallback<CBGAccountDetail>() {
                    @Override
                    public void success(FragmentActivity host, CBGAccountDetail result) {
                        WalletData.cbgAccountDetail = result;
                        refreshViewState();
                    }
                });
                break;
            default:
                // An unknown channel sends no request and does not redraw; only the error report
                // goes out.
                ExceptionUtil.uploadSentry("EP0025");
                break;
        }
    }

    @Override
    public void setMaskProtectPhone(String maskProtectPhone) {
        WalletData.setMaskProtectPhone(maskProtectPhone);
    }

    @Override
    public boolean showModifyPhoneEntrence() {
        return WalletData.showModifyPhoneEntrence();
    }

    @Override
    public boolean showSelfHelpEntrence() {
        return WalletData.showSelfHelpEntrence();
    }

    @Override
    public void updateHasShortPwd(boolean hasShortPwd) {
        WalletData.updateHasShortPwd(hasShortPwd);
    }

    @Override
    public void updateIsOpenFingerprintPay(boolean isOpenFingerprintPay) {
        WalletData.updateIsOpenFingerprintPay(isOpenFingerprintPay);
    }

}
