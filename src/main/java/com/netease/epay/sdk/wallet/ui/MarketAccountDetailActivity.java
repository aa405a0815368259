/*
 * Shows a single balance for a market account, with entry points to withdraw, bank cards, bills,
 * online service, help and settings. The detail is first taken from WalletData.marketAccountDetail
 * and drawn by setBalanceAmount. refresh calls get_market_balance.htm, then updates WalletData and
 * redraws the balance. As on the account detail screen, a flag set by local broadcasts is used up
 * on resume or in the foreground. onDestroy undoes what onCreate set up and notifies the "wallet"
 * controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MarketAccountDetailActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Defaults to false, so the first onResume sends no request. Only the receiver sets it to
     * true.
     */
    private boolean isNeedRefresh;
    private TextView tvMoney;
    private TextView btnWithdraw;
    private TextView tvBankCardList;
    private TextView tvBillList;
    private TextView tvOnlineService;
    private TextView tvHelpCenter;
    private TextView tvSetting;
    private MarketAccountDetail accountDetail;
    private static final String MY_MARKET_WALLET = "my_market_wallet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared in onDestroy, so it holds only while this screen
        // exists.
        BaseData.subBizType = "marketAccountWallet";
        accountDetail = WalletData.marketAccountDetail;
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter("epaysdk.wallet.refresh");
        intentFilter.addAction("com.netease.epay.sdk.add.card.suc");
        // Both actions only mark a refresh as needed, and the receiver must be unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter");
        CoreData.isOnWalletMode = true;
        setContentView(R.layout.epaysdk_actv_market_account_detail);

        tvMoney = findViewById(R.id.tvMoney);
        // Needs tvMoney to be looked up first, because the padding is derived from its font.
        setMoneyTypePadding();
        btnWithdraw = findViewById(R.id.btnWithdraw);
        tvBankCardList = findViewById(R.id.tvBankCardList);
        tvBillList = findViewById(R.id.tvBillList);
        tvOnlineService = findViewById(R.id.tvOnlineService);
        tvHelpCenter = findViewById(R.id.tvHelpCenter);
        tvSetting = findViewById(R.id.tvSetting);
        // The bill row appears only when the seeded detail has a bill page URL. The service and
        // help rows likewise depend on the shared URLs.
        tvBillList.setVisibility(TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        tvOnlineService.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl) ? View.GONE : View.VISIBLE);
        tvHelpCenter.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl) ? View.GONE : View.VISIBLE);
        // Runs after btnWithdraw and tvMoney are looked up, since it writes to both.
        setBalanceAmount();
        tvBankCardList.setOnClickListener(this);
        tvBillList.setOnClickListener(this);
        tvOnlineService.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvHelpCenter.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);

    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In the background only the flag is set, and the next onResume sends the request.
            isNeedRefresh = true;
            if (!isBackground) {
                refresh();
            }
        }
    };

    /**
     * Sends the default JSON with no wallet type and shows no spinner. The flag is cleared right
     * after the request starts.
     */
    private void refresh() {
        if (!isNeedRefresh) {
            return;
        }
        HttpClient.startRequest("get_market_balance.htm", new JsonBuilder().build(), false, this, new NetCallback<MarketAccountDetail>() {
            @Override
            public void success(FragmentActivity host, MarketAccountDetail detail) {
                // Replaces both the shared copy and this screen's copy before redrawing.
                WalletData.marketAccountDetail = detail;
                accountDetail = detail;
                setBalanceAmount();
            }
        }, false);
        isNeedRefresh = false;
    }

    /**
     * Only draws when the detail and its balance string are present. For "0" the button is
     * disabled and the text reads "0.00"; for "2500" it is enabled and reads "2,500.00". Otherwise
     * a Sentry report is sent and the views keep their previous state.
     */
    private void setBalanceAmount() {
        if (accountDetail != null && !TextUtils.isEmpty(accountDetail.balanceAmount)) {
            BigDecimal amount = LogicUtil.getBigDecimalFromString(accountDetail.balanceAmount);
            boolean isWithdrawBalanceAmountLargerZero = amount.compareTo(new BigDecimal(0)) == 1 ? true : false;
            btnWithdraw.setEnabled(isWithdrawBalanceAmountLargerZero);
            DecimalFormat df = new DecimalFormat("#,##0.00");
            tvMoney.setText(df.format(amount));
        } else {
            ExceptionUtil.uploadSentry("EP0030_P");
        }
    }

    private void setMoneyTypePadding() {
        if (tvMoney.getPaint() != null && tvMoney.getPaint().getFontMetricsInt() != null) {
            Paint.FontMetricsInt fontMetricsInt = tvMoney.getPaint().getFontMetricsInt();
            // FontMetricsInt.top is at or above ascent, so this is zero or positive. For example,
            // ascent -28 and top -32 give 4 px. The currency label is padded by the gap between
            // the amount font's top and ascent lines.
            int topOffset = fontMetricsInt.ascent - fontMetricsInt.top;

            TextView tvMoneyType = findViewById(R.id.tvMoneyType);
            tvMoneyType.setPadding(0, topOffset, 0, 0);
        }
    }


    private void trackData(String key) {
        WalletDATrackUtil.trackCommonData(key, "marketWallet", "myWallet", null);
    }

    @Override
    public void onClick(View v) {
        if (v == tvBankCardList) {
            trackData("bankClick");
            startActivity(new Intent(this, WalletBankCardHomeActivity.class));
        } else if (v == btnWithdraw) {
            trackData("withdrawClick");
            CoreData.biz = BizType.BIZ_WITHDRAW;
            // Unlike the account detail screen, the withdraw JSON here is built without balance
            // info.
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == tvSetting) {
            trackData("managementClick");
            Bundle bundle = new Bundle();
            bundle.putBoolean("showModifyPwdHint", false);
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class, bundle);
        } else if (v == tvHelpCenter) {
            trackData("helpClick");
            WebViewActivity.launch(this, BaseData.helpMainUrl);
        } else if (v == tvOnlineService) {
            trackData("serviceClick");
            WebViewActivity.launch(this, BaseData.onlineCustomerServiceUrl);
        } else if (v == tvBillList) {
            trackData("detailClick");
            WebViewActivity.launch(this, accountDetail.h5AccountDetail, true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a request only if a broadcast arrived while the screen was in the background.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same application-context manager used in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        // The "wallet" controller may be absent. When it is present, it is sent an event with code
        // "000000" and this activity.
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }
        BaseData.subBizType = null;
    }
}
