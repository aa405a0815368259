/*
 * Shows the user's bound bank cards in a list, with an add-card footer that routes into the
 * card-binding flow, while tapping a card opens its detail page. Reloading is gated by needRefrsh:
 * onCreateSdkActivity sets it, and a bind result or an "epaysdk.wallet.refresh" local broadcast
 * sets it again. refresh() clears the flag before requesting the card list, so onResume only
 * fetches when something marked the data stale. The receiver is registered in onCreate and
 * unregistered in onDestroy. An empty or missing card list closes the screen.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.model.QuickpayCardsArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletBankCardListActivity extends SdkActivity implements AdapterView.OnItemClickListener {

    WalletBankCardListAdapter adapter = null;
    /**
     * Staleness flag read and cleared by refresh(); it is set during setup, after a successful
     * add-card result and on the refresh broadcast.
     */
    boolean needRefrsh = false;
    private ActivityTitleBar activityTitleBar;
    // 绑卡成功后标记需要刷新，界面在前台时立即刷新；并通知其他页面刷新
    View.OnClickListener addCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardManage", "addButton", "click", null);

            // Switches the shared biz type to add-card while the card flow runs; dealResult sets
            // it back to wallet whatever the outcome.
            CoreData.biz = BizType.BIZ_ADD_CARD;
            ControllerRouter.route("card",
                    WalletBankCardListActivity.this,
                    ControllerJsonBuilder.getCardJson(false, 3, null),
                    new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            CoreData.biz = BizType.BIZ_WALLET;
                            if (result.isSuccess) {
                                needRefrsh = true;
                                // In the background only the flag is set, and the refresh() in
                                // onResume picks it up when the screen returns.
                                if (!isBackground)
                                    refresh();
                            }
                            // Sent on every result, successful or not; this activity's own
                            // receiver also gets it, so it marks the list stale and reloads here
                            // as well.
                            LocalBroadcastManager broadcastManager =
                                    LocalBroadcastManager.getInstance(WalletBankCardListActivity.this.getApplication());
                            if (broadcastManager != null) {
                                Intent intent = new Intent("epaysdk.wallet.refresh");
                                broadcastManager.sendBroadcast(intent);
                            }
                        }
                    });
        }
    };
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                needRefrsh = true;
                // Same rule as the add-card result: reload now if in the foreground, otherwise
                // leave it for onResume.
                if (!isBackground)
                    refresh();
            }
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletBankCardListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Does nothing unless needRefrsh is set, and clears it before sending the request, so
     * back-to-back calls from onResume and the broadcast start one request per stale mark.
     */
    private synchronized void refresh() {

        if (needRefrsh) {
            JSONObject jsonObject = new JsonBuilder().build();
            needRefrsh = false;
            HttpClient.startRequest("get_user_bank_card_list.htm", jsonObject, false, WalletBankCardListActivity.this,
                    new NetCallback<QuickpayCardsArray>() {

                        @Override
                        public void success(FragmentActivity host, QuickpayCardsArray result) {
                            // A non-empty result replaces the adapter data with isHome false,
                            // lifting the three-card cap and the stacked home styling; a null or
                            // empty list finishes the activity.
                            if (result.cardInfos != null && result.cardInfos.size() != 0) {
                                adapter.setDatas(result.cardInfos, false);
                                adapter.notifyDataSetChanged();
                            } else {
                                WalletBankCardListActivity.this.finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void back(View v) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardManage", "back", "click", null);

        super.back(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with the application context so the same context is used for unregistering in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver,
                new IntentFilter("epaysdk.wallet.refresh"));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard",
                "cardManage", null, "enter", null);

        setContentView(R.layout.epaysdk_actv_wallet_bankcard_list);

        activityTitleBar = (ActivityTitleBar) findViewById(R.id.atb);

        ListView bankCardList = (ListView) findViewById(R.id.lv_wallet_bank_card_list);
        // The adapter starts with no cards, so getCount is 0 until the first refresh fills it.
        adapter = new WalletBankCardListAdapter(this, null);
        bankCardList.setAdapter(adapter);
        bankCardList.setOnItemClickListener(this);

        View addCard = getLayoutInflater().inflate(R.layout.epaysdk_view_add_card, null);
        addCard.setOnClickListener(addCardClick);
        // The footer is added as not selectable, so taps on it reach only addCardClick and never
        // onItemClick.
        bankCardList.addFooterView(addCard, null, false);

        // Marks the data stale so the first onResume loads the card list.
        needRefrsh = true;

        activityTitleBar.setSubtitleShow(false);
        activityTitleBar.setDoneShow(false);
        activityTitleBar.setDividerShow(false);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // getItem returns null for positions past the data, and the null check then skips tracking
        // and navigation.
        Card cardInforForMobileQuickpay = (Card) adapter.getItem(i);
        if (cardInforForMobileQuickpay != null) {
            Map<String, String> params = new HashMap<>();
            params.put("bankId", cardInforForMobileQuickpay.bankId);
            params.put("bankName", cardInforForMobileQuickpay.bankName);
            params.put("cardType", cardInforForMobileQuickpay.cardType);

            EpayDaTrackUtil.trackEvent("cardBind", "myCard",
                    "cardManage",
                    "cardInfo", "click", params);

            WalletBankCardDetailActivity.startActivity(this, cardInforForMobileQuickpay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only when needRefrsh is set, so returning to the screen without a change sends
        // no request.
        refresh();
    }


}
