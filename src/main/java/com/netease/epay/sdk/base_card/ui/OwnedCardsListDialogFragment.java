/*
 * Shows the user's already-bound cards, parsed from JSON passed in the arguments, as a full-screen
 * list so one can be picked. onCreateView reads the arguments into fields, then setupViews builds
 * the title bar and the list. Tapping a row or the back button both go through handleSelected. It
 * reopens the sync-owned-cards confirm dialog with the current quick pay id and both models turned
 * back into JSON, then dismisses this fragment. Entry and back clicks are reported to the tracking
 * service with a summary of the cards.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多卡选择已绑卡的列表
 */
public class OwnedCardsListDialogFragment extends SdkFragment implements IFullScreenDialogFragment {

    /**
     * Quick pay id of the card shown as checked; it starts from the arguments and is replaced when
     * a row is tapped.
     */
    private String currentQuickPayId;
    private ListView listView;
    private CardBankListAdapter adapter;

    private QuerySameIdentityBankCardsInfo bankCardsInfo;
    private SyncOwnedCardsAuthIdentityInfo identityInfo;

    /**
     * Sums a fixed row height per item so the list can be sized to show every row. A row whose
     * coupon has a non-empty amountDesc counts 60dp and any other row 50dp. For example, three
     * cards with one couponed gives 60+50+50 = 160dp, converted to pixels.
     */
    private int calculateListViewHeight() {
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            SupportAddBank bank = adapter.getItem(i);
            if (bank.proposalCoupon != null && !TextUtils.isEmpty(bank.proposalCoupon.amountDesc)) {
                height += UiUtil.dp2px(getContext(), 60);
            } else {
                height += UiUtil.dp2px(getContext(), 50);
            }
        }
        return height;
    }

    /**
     * Returns a new list, empty when the parsed info or its card list is null, so callers never
     * get null.
     */
    private List<SupportAddBank> getOwnedCards() {
        List<SupportAddBank> ownedCards = new ArrayList<>();
        if (bankCardsInfo != null && bankCardsInfo.bankCards != null) {
            ownedCards.addAll(bankCardsInfo.bankCards);
        }
        return ownedCards;
    }

    /**
     * The false flag and both JSON strings are passed straight to the helper. Dismissing with
     * state loss allowed lets this fragment close even after its state has been saved, so the
     * confirm dialog takes its place.
     */
    private void handleSelected() {
        SyncOwnedCardsHelper.showSyncOwnedCardsConfirmDialog(getActivity(),
                false,
                currentQuickPayId,
                SdkGson.getGson().toJson(identityInfo),
                SdkGson.getGson().toJson(bankCardsInfo));
        dismissAllowingStateLoss();
    }

    /**
     * The three argument keys must match the ones read in onCreateView. The identity and card data
     * travel as JSON strings and are parsed there.
     */
    public static OwnedCardsListDialogFragment newInstance(String currentQuickPayId,
                                                           String identityJson,
                                                           String cardsJson) {
        OwnedCardsListDialogFragment fragment = new OwnedCardsListDialogFragment();
        Bundle bun = new Bundle();
        bun.putString("current_quick_pay_id", currentQuickPayId);
        bun.putString("banks_json", cardsJson);
        bun.putString("auth_info_json", identityJson);
        fragment.setArguments(bun);
        return fragment;
    }

    private void setupList(View mockView) {
        List<SupportAddBank> ownedCards = getOwnedCards();
        listView = mockView.findViewById(R.id.lv_banks);
        adapter = new CardBankListAdapter(getContext());
        // The adapter gets its own copy of the owned cards.
        adapter.setData(new ArrayList<>(ownedCards), false);
        adapter.setListType(1);
        // TextUtils.equals is null-safe, so a null current id marks only rows whose quickPayId is
        // also null.
        adapter.setIsCurrentBankSelected(new CardBankListAdapter.IsCurrentBankSelected() {
            @Override
            public boolean isSelectedBank(SupportAddBank bank) {
                return TextUtils.equals(currentQuickPayId, bank.quickPayId);
            }
        });
        adapter.setSingleCheckedIconResId(R.drawable.epaysdk_icon_checked);
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank bank) {
                currentQuickPayId = bank.quickPayId;
                handleSelected();
            }

            @Override
            public void onItemDelete(SupportAddBank bank) {

            }
        });
        listView.setAdapter(adapter);
        // Posted so it runs once the ListView is attached and has layout params. The height is
        // then fixed to the summed row heights.
        listView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                if (params != null) {
                    params.height = calculateListViewHeight();
                    listView.setLayoutParams(params);
                }
            }
        });

    }

    private void setupTitle(View mockView) {
        FragmentTitleBar ftb = mockView.findViewById(R.id.ftb);
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not just close. It hands the current selection back to the confirm
                // dialog, like a row tap does.
                handleSelected();
                trackData("returnButton", "click");
            }
        });
    }

    private void setupViews(View mockView) {
        setupTitle(mockView);
        setupList(mockView);
    }

    /**
     * Builds the event map, adding a JSON array of bank id, card type, bank name and card tail
     * only when cards are present. Note that cardNoTail is sent under the cardPrefix key.
     */
    private void trackData(String eventId, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        map.put("bindType", "recommendExistBind");

        // 上报卡列表信息
        if (bankCardsInfo != null && bankCardsInfo.bankCards != null && !bankCardsInfo.bankCards.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (SupportAddBank card : bankCardsInfo.bankCards) {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "bankId", card.bankId);
                LogicUtil.jsonPut(jsonObject, "cardType", card.cardType);
                LogicUtil.jsonPut(jsonObject, "bankName", card.bankName);
                LogicUtil.jsonPut(jsonObject, "cardPrefix", card.cardNoTail);
                jsonArray.put(jsonObject);
            }
            map.put("cardInfo", jsonArray.toString());
        }

        EpayDaTrackUtil.trackEvent("cardBind", "recommendCardLists", null, eventId, type, map);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh instance this runs before onCreateView parses the arguments, so bankCardsInfo
        // is still null and the enter event carries no cardInfo.
        trackData(null, "enter");
    }

    @Nullable
    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mockView = inflater.inflate(R.layout.epaysdk_frag_owned_cards_list, container, false);
        Bundle bun = getArguments();
        if (bun != null) {
            currentQuickPayId = bun.getString("current_quick_pay_id");
            // A missing card JSON falls back to an empty string before parsing. A missing
            // arguments bundle leaves all fields null, and the list then shows no rows.
            String bankCardsStr = bun.getString("banks_json", "");
            bankCardsInfo = SdkGson.toObject(bankCardsStr, QuerySameIdentityBankCardsInfo.class);

            String identityInfoStr = bun.getString("auth_info_json");
            identityInfo = SdkGson.toObject(identityInfoStr, SyncOwnedCardsAuthIdentityInfo.class);
        }

        setupViews(mockView);
        return new MockDialogFragmentLayout(getContext(), mockView);
    }
}
