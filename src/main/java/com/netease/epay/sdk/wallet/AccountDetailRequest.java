/*
 * Fetches the wallet balance detail, opens the matching detail screen and closes the calling
 * activity. The intent extra "channel" picks the endpoint and callback: 1 queries the merchant
 * wallet balance with walletType CBG_WALLET, 3 queries the market balance, and anything else calls
 * main.htm. Each success stores its result in a static WalletData field, starts the matching
 * activity and finishes the caller. A null result or unhandled failure goes to onFail, which
 * finishes the activity and forwards the code and message to the wallet controller.
 */
package com.netease.epay.sdk.wallet;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.wallet.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.CBGAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.MarketAccountDetailActivity;

import org.json.JSONObject;

public class AccountDetailRequest {
    private SdkActivity activity;
    /**
     * Defaults to 0 when the extra is missing, which selects main.htm.
     */
    private int channel;

    public AccountDetailRequest(SdkActivity activity) {
        this.activity = activity;
        channel = activity.getIntent().getIntExtra("channel", 0);
    }

    /**
     * Finishes the host first, then reports the error as a BaseEvent. If no "wallet" controller is
     * registered, only the finish happens.
     */
    private void onFail(FragmentActivity activity, NewBaseResponse baseResponse) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent(baseResponse.retcode, baseResponse.retdesc, activity));
        }
    }

    public void execute() {
        JSONObject req = new JsonBuilder().build();
        // For example, channel 2 or 0 goes to the main.htm branch, and only 1 and 3 pick the
        // special endpoints.
        if (channel == 1) {
            LogicUtil.jsonPut(req, "walletType", "CBG_WALLET");
            HttpClient.startRequest("get_merchant_wallet_balance.htm", req, true, activity, cbgListener);
        } else if (channel == 3) {
            HttpClient.startRequest("get_market_balance.htm", req, true, activity, marketListener);
        }else {
            HttpClient.startRequest("main.htm", req, true, activity, listener);
        }
    }

    /**
     * Merchant-wallet path: fills WalletData.cbgAccountDetail and opens CBGAccountDetailActivity.
     */
    private NetCallback<CBGAccountDetail> cbgListener = new NetCallback<CBGAccountDetail>() {
        @Override
        public void success(FragmentActivity fragmentActivity, CBGAccountDetail accountDetail) {
            // A successful call with no body is turned into an FC1903 failure.
            if (accountDetail == null) {
                onFail(fragmentActivity, new NewBaseResponse<>("FC1903", "SDK内部出现错误退出"));
                return;
            }
            // Stored before the detail activity is started, then the caller is finished.
            WalletData.cbgAccountDetail = accountDetail;
            fragmentActivity.startActivity(new Intent(fragmentActivity, CBGAccountDetailActivity.class));
            fragmentActivity.finish();
        }

        @Override
        public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse newBaseResponse) {
            // Default failure handling runs first, then the activity is closed and the controller
            // informed.
            super.onUnhandledFail(fragmentActivity, newBaseResponse);
            onFail(fragmentActivity, newBaseResponse);
        }
    };

    /**
     * Market path: fills WalletData.marketAccountDetail and opens MarketAccountDetailActivity.
     */
    private NetCallback<MarketAccountDetail> marketListener = new NetCallback<MarketAccountDetail>() {
        @Override
        public void success(FragmentActivity fragmentActivity, MarketAccountDetail accountDetail) {
            if (accountDetail == null) {
                onFail(fragmentActivity, new NewBaseResponse<>("FC1903", "SDK内部出现错误退出"));
                return;
            }
            WalletData.marketAccountDetail = accountDetail;
            fragmentActivity.startActivity(new Intent(fragmentActivity, MarketAccountDetailActivity.class));
            fragmentActivity.finish();
        }

        @Override
        public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse newBaseResponse) {
            super.onUnhandledFail(fragmentActivity, newBaseResponse);
            onFail(fragmentActivity, newBaseResponse);
        }
    };

    /**
     * Default path for main.htm: fills WalletData.accountDetail and opens AccountDetailActivity.
     */
    private NetCallback<AccountDetail> listener = new NetCallback<AccountDetail>() {
        @Override
        public void success(FragmentActivity fragmentActivity, AccountDetail accountDetail) {
            if (accountDetail == null) {
                onFail(fragmentActivity, new NewBaseResponse<>("FC1903", "SDK内部出现错误退出"));
                return;
            }
            WalletData.accountDetail = accountDetail;
            fragmentActivity.startActivity(new Intent(fragmentActivity, AccountDetailActivity.class));
            fragmentActivity.finish();
        }

        @Override
        public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse newBaseResponse) {
            super.onUnhandledFail(fragmentActivity, newBaseResponse);
            onFail(fragmentActivity, newBaseResponse);
        }
    };

}
