/*
 * Shows a recommendation page built from one JSON list, split into previously used cards and
 * recommended banks, each in its own ListView. onCreate parses the list, from the arguments or
 * from the state saved by onSaveInstanceState. onCreateView then builds only the non-empty
 * sections. Card rows can enter a manage mode where deleting asks for confirmation, calls the
 * server, then removes the card locally and broadcasts the remaining list. Clicks go to protected
 * jump methods, which subclasses may override. All tracking passes through trackData, which
 * attaches summaries of both lists.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecommendBankListFragment extends FullSdkFragment {
    private ListView lvCards, lvBanks;
    /**
     * Full parsed list holding both kinds of entry; cards and banks are subsets of it. It stays
     * null when no arguments were available.
     */
    private ArrayList<SupportAddBank> originalList = null;
    private ArrayList<SupportAddBank> banks = new ArrayList<>();
    private ArrayList<SupportAddBank> cards = new ArrayList<>();

    public static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    /**
     * Manage-mode flag, toggled by the header button of the cards list.
     */
    private boolean allowEdite = false;
    protected static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";

    /**
     * Set when the bundle exists but has no bank JSON. onCreateView then leaves the page at once.
     */
    private boolean dataLost = false;//《数据丢失》

    //更新推荐卡列表
    private void deleteLocalCard(SupportAddBank bank, CardBankListAdapter adapter) {
        cards.remove(bank);
        originalList.remove(bank);
        adapter.notifyDataSetChanged();

        Intent intent = new Intent("com.netease.epaysdk.addcard.change.recommend.card");
        String bankJson = SdkGson.getGson().toJson(originalList);
        intent.putExtra(KEY_BANK_JSON, bankJson);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // Resizes the list to its new row count before any visibility change.
        UiUtil.updateHeightExactly(lvCards);

        if (originalList.isEmpty()) {
            back(null);
        } else if (cards.isEmpty()) {
            lvCards.setVisibility(View.GONE);
        }
    }


    /**
     * 删除推荐卡
     */
    private void deleteRecommendCard(final SupportAddBank bank, final CardBankListAdapter adapter) {
        // The request body is the shared base from getJsonForCard plus the quickPayId of the card
        // to delete.
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "quickPayId", bank.quickPayId);

        HttpClient.startRequest("delete_recommend_bankCard.htm", json, false, this.getActivity(),
                new NetCallback<QueryBankInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QueryBankInfo data) {
                        deleteLocalCard(bank, adapter);
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "SUCCESS");
                        map.put("frid", clientRequestId);
                        trackData("recommendCard", "recommendDeleteCard", "callResult", map);
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        // Default failure handling runs first; the failure is then tracked with
                        // the server's code and message.
                        super.onUnhandledFail(activity, response);
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "FAILED");
                        map.put("errorSource", "after");
                        map.put("errorCode", response.retcode);
                        map.put("errorMsg", response.retdesc);
                        map.put("frid", clientRequestId);
                        trackData("recommendCard", "recommendDeleteCard", "callResult", map);
                    }
                });
    }

    /**
     * Creates the fragment with the bank JSON as its only argument; see setArguments.
     */
    public static FullSdkFragment getInstance(String bankJson) {
        RecommendBankListFragment frag = new RecommendBankListFragment();
        return setArguments(frag, bankJson);
    }

    private void initBanksView(LayoutInflater mInflater, final View mainView) {
        lvBanks.setVisibility(View.VISIBLE);
        View cardsHeader = mInflater.inflate(R.layout.epaysdk_layout_addcard_recomend_header, null);
        TextView headerTv = cardsHeader.findViewById(R.id.recommend_banks_cards_title);
        headerTv.setText("推荐银行");
        // Added with isSelectable false, so the title row does not react to taps.
        lvBanks.addHeaderView(cardsHeader, null, false);
        final CardBankListAdapter banksAdapter = new CardBankListAdapter(getActivity());
        banksAdapter.setData(banks, false);
        banksAdapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank bank) {
                jumpToBankPage(bank);
                Map<String, String> map = new HashMap<>();
                map.put("recommendInfo", bank.bankName);
                trackData("recommendBank", "recommendBank", "click", map);
            }

            @Override
            public void onItemDelete(SupportAddBank bank) {

            }

        });//点击推荐银行卡item，进入对应业务绑卡流程

        lvBanks.setAdapter(banksAdapter);

        // Posted so the views have been measured. showBottomLogo compares real heights, and the
        // banks list is then resized to fit all its rows.
        lvBanks.post(new Runnable() {
            @Override
            public void run() {
                showBottomLogo(mainView);
                UiUtil.updateHeightExactly(lvBanks);
            }
        });
    }

    private void initCardsView(LayoutInflater mInflater, final View mainView) {
        lvCards.setVisibility(View.VISIBLE);
        final CardBankListAdapter cardsAdapter = new CardBankListAdapter(getActivity());
        cardsAdapter.setData(cards, false);
        cardsAdapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank bank) {
                trackData("recommendCard", "recommendAddCard", "click",null);
                // Recommend cards that are not same-identity go to the re-sign page. Same-identity
                // ones go to the sync-owned-cards confirm dialog.
                if (!bank.isSameIdentityRecommend()){
                    jumpToReSignCardPage(bank); //重签约
                }else {
                    jumpToSyncOwnedCardsPage(bank); //刷卡页面的同证件已绑样式
                }
            }

            @Override
            public void onItemDelete(final SupportAddBank bank) {
                trackData("recommendCard", "recommendDeleteCard", "click",null);
                TwoButtonMessageFragment frag = TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return "确定不再推荐添加该银行卡？";
                    }

                    @Override
                    public String getLeft() {
                        return "取消";
                    }

                    @Override
                    public String getRight() {
                        return "确认";
                    }

                    @Override
                    public void leftClick() {
                        super.leftClick();
                        trackData("cancelRecommendPop", "quitButton", "click", null);
                    }

                    @Override
                    public void rightClick() {
                        trackData("cancelRecommendPop", "continueButton", "click", null);
                        deleteRecommendCard(bank, cardsAdapter);
                    }
                });
                LogicUtil.showFragmentWithHide(frag, getActivity(), false);
                trackData("cancelRecommendPop", null, "enter", null);

            }
        });//点击推荐卡item，删除推荐卡确认框

        lvCards.setAdapter(cardsAdapter);

        lvCards.post(new Runnable() {

            @Override
            public void run() {
                showBottomLogo(mainView);
            }
        });

        View cardsHeader = mInflater.inflate(R.layout.epaysdk_layout_addcard_recomend_header, null);
        final TextView headerTv = cardsHeader.findViewById(R.id.recommend_banks_cards_title);
        final TextView headerManagerTv = cardsHeader.findViewById(R.id.recommend_banks_manage);
        headerManagerTv.setVisibility(View.VISIBLE);
        headerManagerTv.setText("管理");
        headerManagerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks according to the state before the toggle: entering manage mode or
                // finishing it.
                if (!allowEdite){
                    trackData("recommendCard", "recommendManageCard", "click", null);
                }else {
                    trackData("recommendCard", "recommendFinishManageCard", "click", null);
                }
                allowEdite = !allowEdite;
                headerManagerTv.setText(allowEdite ? "完成" : "管理");
                cardsAdapter.setAllowEdite(allowEdite);
                cardsAdapter.notifyDataSetChanged();
            }
        });  //管理推荐卡
        headerTv.setText("推荐添加使用过的银行卡");
        lvCards.addHeaderView(cardsHeader, null, false);

        // Resized after the header is added, so the header is included in the measured height.
        UiUtil.updateHeightExactly(lvCards);

    }

    /**
     * Returns null for a null fragment. Otherwise it replaces any existing arguments with a bundle
     * holding only the bank JSON.
     */
    public static FullSdkFragment setArguments(FullSdkFragment frag, String bankJson) {
        if (frag == null) {
            return null;
        }
        Bundle bun = new Bundle();
        bun.putString(KEY_BANK_JSON, bankJson);
        frag.setArguments(bun);
        return frag;
    }

    /**
     * Shows the bottom logo only if a 44dp title, both lists and a 70dp logo fit within the main
     * view. For example, at one pixel per dp, a 300px card list and a 200px bank list give
     * 44+300+200+70 = 614, which fits an 800px page. Both lists' posted runnables call this, so
     * the last one to run sets the result.
     */
    private void showBottomLogo(View mainView) {
        if (mainView == null) return;
        int mainHeight = mainView.getHeight();
        int banksHeight = lvBanks.getHeight();
        int cardsHeight = lvCards.getHeight();
        int titleHeight = UiUtil.dp2px(getContext(), 44);
        int logoHeight = UiUtil.dp2px(getContext(), 70);
        View logo = findV(R.id.iv_bottom_logo);
        if (titleHeight + banksHeight + cardsHeight + logoHeight <= mainHeight) {
            if (logo != null) logo.setVisibility(View.VISIBLE);
        } else {
            if (logo != null) logo.setVisibility(View.GONE);
        }

        updateViews(getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = getArguments();
        // Arguments can be missing after recreation, so it falls back to the copy saved in
        // onSaveInstanceState.
        if (bun == null && savedInstanceState != null) {
            bun = savedInstanceState
                    .getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        // Reset on every creation. It is set only for an empty JSON string, while a missing bundle
        // leaves it false with both lists empty.
        dataLost = false;
        if (bun != null) {
            String bankJson = bun.getString(KEY_BANK_JSON);
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }

            // Each entry goes to exactly one list, depending on isRecommendCard. Order within each
            // list follows the JSON.
            originalList = (ArrayList<SupportAddBank>) LogicUtil.json2Array(bankJson, SupportAddBank.class);
            for (SupportAddBank bank : originalList){
                if (bank.isRecommendCard()){
                    cards.add(bank);
                }else {
                    banks.add(bank);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View mainView = inflater.inflate(
                R.layout.epaysdk_frag_recommend_card_bank_list, null);
        // With no data the page backs out immediately and returns the inflated layout without
        // setting up any list.
        if (dataLost) {
            super.back(mainView.findViewById(R.id.ivBack));
            return mainView;
        }


        lvCards = (ListView) mainView.findViewById(R.id.lv_cards);
        lvBanks = (ListView) mainView.findViewById(R.id.lv_banks);


        // A section is built only when it has entries; otherwise that ListView keeps whatever
        // visibility the layout gives it.
        if (!cards.isEmpty()) {
            initCardsView(inflater, mainView);
        }
        if (!banks.isEmpty()) {
            initBanksView(inflater, mainView);
        }

        trackData(null, null, "enter",null);
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the arguments so onCreate can rebuild the lists if they are not restored.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    /**
     * Takes over the passed map (creating one if null) and adds the list summaries, order id,
     * real-name flag and biz type before sending.
     */
    public void trackData(String eventTargetModule, String eventTarget, String eventId, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("bindRecommendBankList", AddCardLogic.getRecommendBankData(banks));
        map.put("bindRecommendCardList", AddCardLogic.getRecommendCardData(cards));
        map.put("bizNo", BaseData.getBus().orderId);
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        map.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind","recommendBankBind", eventTargetModule,eventTarget,eventId,map);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    protected void initStatusBarColor() {
        // Uses the themed nav background color, with the low background color resource as the
        // fallback.
        int statusBarColor  = LightDarkSupport.getColor(getContext(),"epaysdk_nav_bg", R.color.epaysdk_v3_BG_Low);
        InnerBarUtils.initStatusBarColor(getActivity(), statusBarColor);
    }

    /**
     * Empty here, so bank and re-sign clicks do nothing unless a subclass overrides them.
     */
    protected void jumpToBankPage(SupportAddBank bank) {}
    protected void jumpToReSignCardPage(SupportAddBank bank) {}

    /**
     * Acts only for same-identity recommend cards. The host activity must implement
     * IPresenterProvider, otherwise the cast throws. The selection is tracked only when both the
     * provider and the card info exist. The confirm dialog then opens with true, the card's quick
     * pay id and no identity JSON.
     */
    protected void jumpToSyncOwnedCardsPage(SupportAddBank card){
        if (card.isSameIdentityRecommend()){
            SyncOwnedCardsHelper.IPresenterProvider provider = (SyncOwnedCardsHelper.IPresenterProvider) getActivity();
            SyncOwnedCardsHelper.injectPresenterProvider(provider);
            QuerySameIdentityBankCardsInfo bankCardsInfo = QuerySameIdentityBankCardsInfo.fromCard(card);
            if (provider != null && bankCardsInfo != null) {
                provider.getPresenter((SyncOwnedCardsAuthDialogFragment) null)
                        .trackSelectCard(bankCardsInfo, bankCardsInfo.riskValidateItems);
            }
            SyncOwnedCardsHelper.showSyncOwnedCardsConfirmDialog(getActivity()
                ,true,card.quickPayId,null,SdkGson.getGson().toJson(bankCardsInfo));
        }
    } //刷卡页面的同证件已绑样式弹框

    /**
     * Base request body carrying only the biz type. Subclasses can override it to add fields
     * before the quickPayId is put in.
     */
    protected JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }
}
