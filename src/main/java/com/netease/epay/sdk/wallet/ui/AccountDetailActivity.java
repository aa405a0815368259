/*
 * Shows the wallet home screen with balance, card and red-paper counts, and entries to deposit,
 * withdraw, bank cards and payment settings. onCreateSdkActivity fills the views from
 * WalletData.accountDetail, which must already be set. refresh posts main.htm, and homeCallback
 * stores the returned detail and re-runs initView. isNeedRefresh gates each request:
 * pull-to-refresh and the refresh broadcast set it, refresh clears it once the request is sent,
 * and onResume calls refresh every time. onDestroy notifies the wallet controller, if one is
 * registered.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.wallet.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;

/**
 * desc   : wallet中的主页
 */
public class AccountDetailActivity extends SdkActivity implements View.OnClickListener {
    private View vBalanceHint;
    private View vBtnDeposit;
    private View vBtnWithdraw;
    private View vRedPaper;
    private View vBtnBank;
    private View vPayManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Taken from the account detail and passed to RedPaperActivity under key_redpaper_url.
     */
    private String couponMainUrl;

    // true: 要求刷新；false：不需要刷新
    public boolean isNeedRefresh = true;

    /**
     * Shown in a message fragment when the balance hint is tapped; only first load sets it,
     * because homeCallback does not update it.
     */
    private String hintMsg = "";

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_account_detail);
        CoreData.isOnWalletMode = true;
        String balanceStr = null;
        String balanceMsg = null;
        String couponCount = null;
        boolean isAllowCharge = false;

        // Reads the cached detail. A null balanceInfo is reported with EP0031_P and leaves useable
        // null, so initView shows the unavailable text.
        AccountDetail accountDetail = WalletData.accountDetail;
        String useable = null;
        if (accountDetail.balanceInfo != null) {
            balanceStr = accountDetail.balanceInfo.amount;
            useable = accountDetail.balanceInfo.useable;
            balanceMsg = accountDetail.balanceInfo.msg;
        } else {
            ExceptionUtil.uploadSentry("EP0031_P");
        }
        couponCount = accountDetail.cardCount;
        isAllowCharge = accountDetail.isAllowCharge;

        initView(balanceStr, couponCount, accountDetail.hongbaoCount, isAllowCharge, useable);
        hintMsg = balanceMsg;
        couponMainUrl = accountDetail.couponMainUrl;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isNeedRefresh = true;
                refresh();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.epaysdk_button_bg));

        // Starts as true and is cleared after the first render, so the onResume that follows
        // creation sends no request.
        isNeedRefresh = false;

        // The red-paper row is hidden only when the stored preference is false; a missing
        // preference defaults to true and keeps it.
        if (!SharedPreferencesUtil.readBoolean(this, "epaysdk_wallet_need_redpaper_inter", true)) {
            findViewById(R.id.rl_redpaper).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on first load and after each successful refresh, re-binding views and listeners each
     * time. Only a useable value of USEABLE shows the amount at 35sp with the hint hidden;
     * anything else, null included, shows fixed text at 28sp with the hint visible. Counts
     * starting with "0" show empty, so "0" gives "" while "3" gives "3" plus its unit suffix.
     */
    private void initView(String balanceStr, String couponCount, String hongbao, boolean isAllowCharge, String useable) {
        vBalanceHint = findViewById(R.id.ivBalanceHint);
        vBtnDeposit = findViewById(R.id.btn_deposit);
        vBtnWithdraw = findViewById(R.id.btn_withdraw);
        vRedPaper = findViewById(R.id.rl_redpaper);
        vBtnBank = findViewById(R.id.rl_item_bankcard);
        vPayManager = findViewById(R.id.rl_paymanage);
        vBalanceHint.setOnClickListener(this);
        vBtnDeposit.setOnClickListener(this);
        vBtnWithdraw.setOnClickListener(this);
        vRedPaper.setOnClickListener(this);
        vBtnBank.setOnClickListener(this);
        vPayManager.setOnClickListener(this);

        if ("USEABLE".equals(useable)) {//可用
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(35);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText(balanceStr);
            vBalanceHint.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(28);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText("余额不可用");
            vBalanceHint.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvCardsCount)).setText(couponCount.startsWith("0") ? "" : couponCount + "张");
        ((TextView) findViewById(R.id.tvRedPapersCount)).setText(hongbao.startsWith("0") ? "" : hongbao + "个");
        vBtnDeposit.setVisibility(isAllowCharge ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared again in onDestroy.
        BaseData.subBizType = "epayWallet";
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("epaysdk.wallet.refresh"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);

        // If a wallet controller is registered, it receives a BaseEvent with code 000000 and this
        // activity when the screen is destroyed.
        WalletController walletController = (WalletController) ControllerRouter.getController("wallet");
        if (walletController != null) walletController.deal(new BaseEvent("000000", null, this));
        BaseData.subBizType = null;
    }

    @Override
    protected void onResume() {
        // Called before super.onResume, and it does nothing unless isNeedRefresh is set.
        refresh();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == vBalanceHint) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(hintMsg), this);
        } else if (v == vBtnDeposit) {
            // Deposit and withdraw route to dw with identical JSON, so only CoreData.biz tells the
            // flow which one was chosen.
            CoreData.biz = BizType.BIZ_DEPOSIT;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == vBtnWithdraw) {
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == vRedPaper) {
            Intent intent = new Intent(this, RedPaperActivity.class);
            intent.putExtra("key_redpaper_url", couponMainUrl);
            startActivity(intent);
        } else if (v == vBtnBank) {
            WalletBankCardHomeActivity.launch(AccountDetailActivity.this, false);
        } else if (v == vPayManager) {
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class, new Bundle());
        }
    }

    NetCallback<AccountDetail> homeCallback = new NetCallback<AccountDetail>() {
        @Override
        public void onResponseArrived() {
            // Stops the pull-to-refresh spinner as soon as the response arrives, before success
            // handling.
            if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void success(FragmentActivity fragHost, AccountDetail accountDetail) {
            // Replaces the shared cache that onCreateSdkActivity reads on the next launch.
            WalletData.accountDetail = accountDetail;
            // As on first load, missing balance info is reported rather than shown.
            String balanceStr = null;
            String useable = null;
            if (accountDetail.balanceInfo != null) {
                balanceStr = accountDetail.balanceInfo.amount;
                useable = accountDetail.balanceInfo.useable;
            } else {
                ExceptionUtil.uploadSentry("EP0031_P");
            }
            initView(balanceStr, accountDetail.cardCount, accountDetail.hongbaoCount,
                    accountDetail.isAllowCharge, useable);


            couponMainUrl = accountDetail.couponMainUrl;
        }
    };

    /**
     * Synchronized on the activity so the check and the clear of isNeedRefresh happen together.
     * The flag is cleared as soon as the request is sent, not when the response comes back.
     */
    void refresh() {
        synchronized (this) {
            if (isNeedRefresh) {
                if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
                HttpClient.startRequest(
                        "main.htm",
                        new JsonBuilder().build(),
                        false,
                        this,
                        homeCallback,
                        false);

                isNeedRefresh = false;
            }
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is always set, but an immediate refresh happens only while the activity is
            // not in the background; otherwise onResume picks it up.
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                isNeedRefresh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };
}
