/*
 * Shows one wallet account: the verified owner name, the total, withdrawable and inspect amounts,
 * and entry points to withdraw, bank cards, bills, online service, help and settings. The detail
 * is first taken from WalletData.cbgAccountDetail and drawn by initContent. Later data comes from
 * refresh, which calls get_merchant_wallet_balance.htm, writes the result back to WalletData and
 * draws it again. The isNeedRefresh flag controls refreshing: local broadcasts or pull-to-refresh
 * set it, and onResume or a broadcast received in the foreground uses it up. onDestroy undoes what
 * onCreate set up and also notifies the "wallet" controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.WalletNoteWindow;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CBGAccountDetailActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Starts false, so the first onResume sends no request. Only the receiver and the swipe
     * listener set it to true, and refresh clears it once the request has started.
     */
    private boolean isNeedRefresh = false;
    private CBGAccountDetail accountDetail;
    private CBGAccountDetail.CBGBalanceInfo balanceInfo;
    private TextView tvName;
    private TextView tvVerifyTag;
    private TextView tvMoney;
    private TextView tvCanWithdrawAmount;
    private TextView tvInspectAmount;
    private TextView tvMoneyType;
    private ImageView ivSmallEye;
    private View vExplain;
    private TextView btnWithdraw;
    private TextView tvBankCardList;
    private TextView tvBillList;
    private TextView tvOnlineService;
    private TextView tvHelpCenter;
    private TextView tvSetting;
    private WalletNoteWindow noteWindow;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isHideAmount;
    /**
     * Shown in place of all three amounts while they are hidden.
     */
    private final String amountMask = "****";
    /**
     * Preference key for the hide-amounts choice. onCreate reads it and every eye toggle writes
     * it, so the choice survives restarts.
     */
    private final String KEY_IS_HIDE_AMOUNT = "KEY_IS_HIDE_AMOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared to null in onDestroy, so it holds only while this
        // screen exists.
        BaseData.subBizType = "CBGChannelWallet";
        accountDetail = WalletData.cbgAccountDetail;
        // Read before super.onCreate so that the first setAmount already shows the saved choice.
        // It defaults to shown.
        isHideAmount = SharedPreferencesUtil.readBoolean(this, KEY_IS_HIDE_AMOUNT, false);

        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter("epaysdk.wallet.refresh");
        intentFilter.addAction("com.netease.epay.sdk.add.card.suc");
        // Both actions only mark a refresh as needed. The receiver is registered on the
        // application context and must be unregistered with that same context in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter");
        CoreData.isOnWalletMode = true;

        // The layout must be set before initView looks up views, and initView must run before
        // initContent, which writes into those views.
        setContentView(R.layout.epaysdk_actv_cbg_account_detail);
        initView();
        initContent();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * In the foreground it requests at once. In the background the flag stays set, so the next
     * onResume performs the refresh.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CBGAccountDetailActivity.this.isNeedRefresh = true;
            if (!isBackground) {
                refresh();
            }
        }
    };

    private void initView() {
        tvName = findViewById(R.id.tvName);
        tvVerifyTag = findViewById(R.id.tvVerifyTag);
        tvMoney = findViewById(R.id.tvMoney);
        tvCanWithdrawAmount = findViewById(R.id.tvCanWithdrawAmount);
        tvInspectAmount = findViewById(R.id.tvInspectAmount);
        tvMoneyType = findViewById(R.id.tvMoneyType);
        ivSmallEye = findViewById(R.id.ivEye);
        vExplain = findViewById(R.id.ivExplain);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        tvBankCardList = findViewById(R.id.tvBankCardList);
        tvBillList = findViewById(R.id.tvBillList);
        tvOnlineService = findViewById(R.id.tvOnlineService);
        tvHelpCenter = findViewById(R.id.tvHelpCenter);
        tvSetting = findViewById(R.id.tvSetting);

        ivSmallEye.setOnClickListener(this);
        tvBankCardList.setOnClickListener(this);
        tvBillList.setOnClickListener(this);
        tvOnlineService.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        vExplain.setOnClickListener(this);
        tvHelpCenter.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh forces the flag, so a request is sent even when no broadcast has
                // arrived.
                isNeedRefresh = true;
                refresh();
            }
        });
    }

    /**
     * Draws the current detail and runs again after each successful refresh. A null detail closes
     * the screen, including a null returned by a refresh.
     */
    private void initContent() {
        if (accountDetail == null) {
            finish();
            return;
        }
        balanceInfo = accountDetail.balanceInfo;
        if (accountDetail.identified) {
            tvVerifyTag.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(getString(R.string.epaysdk_somebodys_wallet, accountDetail.maskRealName));
        } else {
            tvVerifyTag.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        }
        setAmount();
        vExplain.setVisibility(TextUtils.isEmpty(balanceInfo.walletNote) ? View.GONE : View.VISIBLE);
        // BigDecimal.compareTo returns -1, 0 or 1. With a withdrawable amount of 0.00 the result
        // is 0 and the button is disabled; with 12.50 the result is 1 and it is enabled.
        boolean isWithdrawBalanceAmountLargerZero = LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount).compareTo(new BigDecimal(0)) == 1 ? true : false;
        btnWithdraw.setEnabled(isWithdrawBalanceAmountLargerZero);
        // The bill, service and help rows are hidden when their URL is empty, so their click
        // branches only see non-empty URLs.
        tvBillList.setVisibility(TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        tvOnlineService.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl) ? View.GONE : View.VISIBLE);
        tvHelpCenter.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl) ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing unless the flag is set. The spinner is turned on only if it is not already
     * running, because a swipe gesture has already started it.
     */
    private void refresh() {
        if (!isNeedRefresh) {
            return;
        }
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        JSONObject jsonParam = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonParam, "walletType", "CBG_WALLET");
        HttpClient.startRequest("get_merchant_wallet_balance.htm", jsonParam, false, this, new NetCallback<CBGAccountDetail>() {

            @Override
            public void onResponseArrived() {
                // Stops the spinner whenever a response arrives, before the success handling.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void success(FragmentActivity host, CBGAccountDetail detail) {
                // Replaces both the shared copy and this screen's copy, so other screens that read
                // WalletData see the new balance.
                WalletData.cbgAccountDetail = detail;
                accountDetail = detail;
                initContent();
            }
        }, false);
        // Cleared right after the request is issued, not when it completes. A broadcast that
        // arrives in the meantime therefore sends a second request.
        isNeedRefresh = false;
    }

    /**
     * When hidden, all three amounts show the mask and the currency label is removed. Otherwise
     * they are formatted as "#,##0.00", so 1234.5 becomes "1,234.50" and the withdrawable and
     * inspect amounts get a "¥" prefix.
     */
    private void setAmount() {
        ivSmallEye.setImageResource(isHideAmount ? R.drawable.epaysdk_icon_num_off : R.drawable.epaysdk_icon_num_on);
        if (isHideAmount) {
            tvMoneyType.setVisibility(View.GONE);
            tvMoney.setText(amountMask);
            tvCanWithdrawAmount.setText(amountMask);
            tvInspectAmount.setText(amountMask);
        } else {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            tvMoneyType.setVisibility(View.VISIBLE);
            tvMoney.setText(df.format(LogicUtil.getBigDecimalFromString(balanceInfo.walletAmount)));
            tvCanWithdrawAmount.setText("¥" + df.format(LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount)));
            tvInspectAmount.setText("¥" + df.format(LogicUtil.getBigDecimalFromString(balanceInfo.inspectAmount)));
        }
    }

    private void trackData(String key) {
        DATrackUtil.trackEvent(key, "my_cbg_wallet", "wallet_page", null);
    }

    @Override
    public void onClick(View v) {
        if (v == ivSmallEye) {
            // Flips the flag, redraws, then saves the new value.
            isHideAmount = !isHideAmount;
            setAmount();
            SharedPreferencesUtil.saveBoolean(this, KEY_IS_HIDE_AMOUNT, isHideAmount);
        } else if (v == tvBankCardList) {
            trackData("click_bankCard");
            startActivity(new Intent(this, WalletBankCardHomeActivity.class));
        } else if (v == btnWithdraw) {
            trackData("click_getMoney");
            // CoreData.biz is set before routing to the "dw" controller, and the current balance
            // info is passed in the request JSON.
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true, balanceInfo), null);
        } else if (v == vExplain) {
            // The note window is built once, using the note current at the first tap. Later
            // refreshes do not rebuild it.
            if (noteWindow == null) {
                noteWindow = new WalletNoteWindow(this, balanceInfo.walletNote);
            }
            noteWindow.showTipPopupWindow(vExplain);
        } else if (v == tvSetting) {
            trackData("click_saveset");
            Bundle bundle = new Bundle();
            bundle.putBoolean("showModifyPwdHint", false);
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class, bundle);
        } else if (v == tvHelpCenter) {
            trackData("click_help");
            WebViewActivity.launch(this, BaseData.helpMainUrl);
        } else if (v == tvOnlineService) {
            trackData("click_service");
            WebViewActivity.launch(this, BaseData.onlineCustomerServiceUrl);
        } else if (v == tvBillList) {
            trackData("click_detail");
            WebViewActivity.launch(this, accountDetail.h5AccountDetail);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends a request only if a broadcast arrived while the screen was in the background, or
        // if the flag is otherwise still set.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the same application-context manager it was registered
        // with in onCreate.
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
