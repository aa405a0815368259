/*
 * Shows the user's bound bank cards, a list of recommended banks to bind, and entry points for
 * adding a card or opening a card's details. The card list is reloaded through refresh(), which
 * only requests when needRefresh is set. That flag is set on first create, after a successful
 * bind, and when the "epaysdk.wallet.refresh" local broadcast arrives, for example after an unbind
 * in WalletBankCardDetailActivity. onResume always calls refresh, so a reload requested while the
 * screen was in the background runs once it returns. BaseData.subBizType and CoreData.biz are
 * process-wide fields that this screen switches while it is open or while a bind runs. In direct
 * mode, destroying the screen reports back to the wallet controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.QuickpayCardsArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletBankCardHomeActivity extends SdkActivity implements AdapterView.OnItemClickListener {

    private TextView tvCardsTitle;
    private View vCardEmpty, vAddCard;
    private ImageView ivCardsNext;
    private TextView tvCardsNext;
    private ListView listViewBank;
    private ActivityTitleBar activityTitleBar;

    /**
     * Captured lazily on the first non-empty refresh, together with oringinTopMargin, so later
     * refreshes work from the original margin instead of shrinking it again each time.
     */
    ViewGroup.MarginLayoutParams layoutParams;

    /**
     * Backs listViewBank; onItemClick reads cards from it by position.
     */
    WalletBankCardListAdapter adapter = null;

    /**
     * Intent extra written by launch and read in onCreate. When true, onDestroy notifies the
     * wallet controller.
     */
    private static final String EXTRA_KEY_DIRECT_MODE = "is_directMode";
    private boolean directMode = false;

    /**
     * Reload request flag; refresh() clears it before sending, so one trigger produces at most one
     * request.
     */
    boolean needRefresh = false;

    /**
     * Top margin of the add-card view as laid out, before any overlap adjustment.
     */
    int oringinTopMargin = 0;

    private static final int FOOT_SPACE_VIEW_HEIGHT_DP = 50;

    public static void launch(Context context, boolean directMode) {
        Intent intent = new Intent(context, WalletBankCardHomeActivity.class);
        intent.putExtra(EXTRA_KEY_DIRECT_MODE, directMode);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "back", "click", null);
        super.back(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set for as long as this screen exists; onDestroy clears it.
        BaseData.subBizType = "manageBankCard";

        Intent intent = getIntent();
        if (intent != null) {
            directMode = intent.getBooleanExtra(EXTRA_KEY_DIRECT_MODE, false);
        }

        // Registered on the application context and unregistered in onDestroy; the same context is
        // used for both calls.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("epaysdk.wallet.refresh"));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", null, null, "enter", null);

        setContentView(R.layout.epaysdk_actv_wallet_bankcard_home);

        activityTitleBar = findViewById(R.id.atb);
        listViewBank = findViewById(R.id.lv_wallet_bank_card_list);
        tvCardsTitle = findViewById(R.id.tv_cards_title);
        vCardEmpty = findViewById(R.id.ll_wallet_bank_card_empty);

        ivCardsNext = findViewById(R.id.iv_cards_next);
        tvCardsNext = findViewById(R.id.tv_cards_next);

        ivCardsNext.setOnClickListener(nextCardClick);
        tvCardsNext.setOnClickListener(nextCardClick);

        adapter = new WalletBankCardListAdapter(this, null);
        listViewBank.setAdapter(adapter);
        listViewBank.setOnItemClickListener(this);

        vAddCard = findViewById(R.id.v_add_card);
        vAddCard.setOnClickListener(addCardClick);

        // Set before the first onResume so that its refresh() loads the card list.
        needRefresh = true;

        activityTitleBar.setSubtitleShow(false);
        activityTitleBar.setDoneShow(false);
        activityTitleBar.setDividerShow(false);

        // Requested once per create. Its success handler adds a header to lv_banks, so calling it
        // again would stack a second header.
        requestRecommendBankCard();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Opens the full card list screen; these controls are only visible when there are four or more
     * cards.
     */
    View.OnClickListener nextCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击浏览更多银行卡
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "cardManage", "click", null);
            WalletBankCardListActivity.launch(WalletBankCardHomeActivity.this);
        }
    };

    /**
     * Starts a bind with no preselected bank; the recommended-bank list passes a bankStyleId
     * instead.
     */
    View.OnClickListener addCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "addButton", "click", null);
            addNewCard(null);
        }
    };

    /**
     * Synchronized on the activity. The flag is cleared before the request starts, so calls from
     * onResume, the broadcast receiver and the bind result cannot start two list requests for the
     * same trigger. A failed request leaves the flag cleared until something sets it again.
     */
    private synchronized void refresh() {
        if (needRefresh) {
            JSONObject request = new JsonBuilder().build();
            needRefresh = false;
            HttpClient.startRequest("get_user_bank_card_list.htm", request, false, WalletBankCardHomeActivity.this, new NetCallback<QuickpayCardsArray>() {
                @Override
                public void success(FragmentActivity host, QuickpayCardsArray result) {
                    adapter.setDatas(result.cardInfos, true);
                    adapter.notifyDataSetChanged();

                    String cardsTitle = "我的银行卡 (0张)";
                    // An empty or missing list shows the empty view and hides the browse-more
                    // controls. The title keeps the zero count.
                    if (result.cardInfos == null || result.cardInfos.size() == 0) {
                        vCardEmpty.setVisibility(View.VISIBLE);
                        tvCardsNext.setVisibility(View.GONE);
                        ivCardsNext.setVisibility(View.GONE);
                    } else {
                        // Fewer than four cards hides the browse-more controls; four or more shows
                        // them.
                        if (result.cardInfos.size() < 4) {
                            tvCardsNext.setVisibility(View.GONE);
                            ivCardsNext.setVisibility(View.GONE);
                        } else {
                            tvCardsNext.setVisibility(View.VISIBLE);
                            ivCardsNext.setVisibility(View.VISIBLE);
                        }
                        vCardEmpty.setVisibility(View.GONE);
                        cardsTitle = String.format("我的银行卡 (%s张)", result.cardInfos.size());
                        if (layoutParams == null) {
                            layoutParams = (ViewGroup.MarginLayoutParams) vAddCard.getLayoutParams();
                            oringinTopMargin = layoutParams.topMargin;
                        }
                        // Pull the add-card view up so it overlaps the stacked cards
                        layoutParams.topMargin = oringinTopMargin - (adapter.getCount() - 1) * UiUtil.dp2px(WalletBankCardHomeActivity.this, 16);
                        vAddCard.setLayoutParams(layoutParams);
                    }
                    tvCardsTitle.setText(cardsTitle);

                    // Recomputes the list height after the data changes, so the list fits its
                    // content inside the page.
                    UiUtil.updateHeight(listViewBank);
                }
            });
        }
    }

    /**
     * bankStyleId is null from the add button, or a recommended bank's id from the bank list.
     * CoreData.biz is switched to add-card for the duration of the bind.
     */
    private void addNewCard(String bankStyleId) {
        // 绑卡的时候添加消费者为本次发生方
        CoreData.biz = BizType.BIZ_ADD_CARD;

        JSONObject request = ControllerJsonBuilder.getCardJson(false, 3, null);
        LogicUtil.jsonPut(request, "bankStyleId", bankStyleId);

        ControllerRouter.route("card", this, request, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // 绑卡结束后复原消费者
                CoreData.biz = BizType.BIZ_WALLET;

                // A successful bind marks the list stale. If the screen is in the background, the
                // reload waits for the refresh() call in onResume.
                if (controllerResult.isSuccess) {
                    needRefresh = true;
                    if (!isBackground) {
                        refresh();
                    }
                }
            }
        });
    }

    private void requestRecommendBankCard() {
        JSONObject request = new JsonBuilder().addBizType().setBizType("quickPaySign").build();
        HttpClient.startRequest("query_gate_sign_bank_list.htm", request, false, this, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity host, QuerySupportAddBanksInfo result) {
                // The recommended-bank list is hidden when the response is missing or reports no
                // supported banks.
                ListView lvBanks = WalletBankCardHomeActivity.this.findViewById(R.id.lv_banks);
                if (result == null || !result.hasSupportBanks()) {
                    lvBanks.setVisibility(View.GONE);
                    return;
                }
                lvBanks.setVisibility(View.VISIBLE);

                // The header is not selectable, so positions in lv_banks are shifted by one
                // relative to the adapter. The adapter's own click listener is used instead of the
                // ListView's.
                lvBanks.addHeaderView(WalletBankCardHomeActivity.this.getLayoutInflater().inflate(R.layout.epaysdk_item_bank_header, null), null, false);

                CardBankListAdapter adapter = new CardBankListAdapter(WalletBankCardHomeActivity.this);
                adapter.setData(result.supportBanks, false);
                adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SupportAddBank item) {
                        EpayDaTrackUtil.trackEvent("cardBind", "addCard", "noCardInputBind", "noCardInputList", "click", null);
                        addNewCard(item.bankStyleId);
                    }

                    // Deleting a recommended bank has no effect on this screen.
                    @Override
                    public void onItemDelete(SupportAddBank item) {
                    }
                });
                lvBanks.setAdapter(adapter);
                UiUtil.updateHeight(lvBanks);
            }
        });
    }

    /**
     * Reacts only to the "epaysdk.wallet.refresh" action. It marks the list stale and reloads
     * right away unless the screen is in the background, in which case onResume does the reload.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                needRefresh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseData.subBizType = null;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);

        // In direct mode, the wallet controller receives a BaseEvent with code "000000" when this
        // screen closes. Nothing is sent if no "wallet" controller is registered.
        if (directMode) {
            WalletController controller = (WalletController) ControllerRouter.getController("wallet");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, this));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listViewBank has no header view, so the position indexes the adapter directly.
        Card info = (Card) adapter.getItem(position);
        if (info != null) {

            Map<String, String> refInt = new HashMap<>();
            refInt.put("bankId", info.bankId);
            refInt.put("bankName", info.bankName);
            refInt.put("cardType", info.cardType);
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "cardInfo", "click", refInt);
            WalletBankCardDetailActivity.startActivity(this, info);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but only sends a request when needRefresh was set since the last
        // load.
        refresh();
    }

}
