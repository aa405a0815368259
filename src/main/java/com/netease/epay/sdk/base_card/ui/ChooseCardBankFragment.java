/*
 * Shows a full-screen list of banks to choose from when adding a card. onCreate parses the bank
 * JSON from the arguments, or from a saved copy of them, into SupportAllBank items. initView feeds
 * those items to a CardBankAdapter inside a CardTypeListView with a letter index. Tapping a bank
 * turns its card list into JSON and opens ChooseCardTypeDialogFragment inside
 * AddCardDialogActivity. If no bank JSON is found, onCreate sets dataLost and onCreateView goes
 * back instead of building the list.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.view.CardTypeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCardBankFragment extends FullSdkFragment {
    protected CardTypeListView lvBanks;
    private static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    private static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";
    private ArrayList<SupportAllBank> supportBanks;
    private CardBankAdapter adapter;
    /**
     * Set in onCreate and read in onCreateView, so it must be decided before the view is built.
     */
    private boolean dataLost = false;

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * The dialog's onExit pops the card-type fragment by its simple class name, and only if this
     * fragment still has a FragmentManager.
     */
    private void showCardTypeDialog(SupportAddBank bank) {
        ChooseCardTypeDialogFragment fragment = ChooseCardTypeDialogFragment.newInstance(new ChooseCardTypeDialogFragment.Callback() {
            @Override
            public void onExit() {
                if (getFragmentManager() != null) {
                    LogicUtil.popFragment(ChooseCardTypeDialogFragment.class.getSimpleName(), getFragmentManager());
                }
            }
        }, getSelectedCardTypeJson(bank));
        AddCardDialogActivity.startActivity(getActivity(), fragment);
    }

    /**
     * The bank JSON is the only argument; it is parsed later in onCreate.
     */
    public static ChooseCardBankFragment getInstance_SeclectMode(String bankJson) {
        ChooseCardBankFragment fragment = new ChooseCardBankFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null for a null bank and "[]" when the bank has no card list. Otherwise each card
     * becomes an object with bankId, bankName and cardType, in list order, which is the shape
     * ChooseCardTypeDialogFragment parses back into SupportBankCard.
     */
    private String getSelectedCardTypeJson(SupportAddBank bank) {
        if (bank == null)
            return null;
        List<SupportBankCard> cards = bank.bankCardList;
        JSONArray array = new JSONArray();
        // The null check sits in the loop condition, so a null list simply produces an empty
        // array.
        for (int i = 0; cards != null && i < cards.size(); i++) {
            JSONObject json = new JSONObject();
            LogicUtil.jsonPut(json, "bankId", cards.get(i).bankId);
            LogicUtil.jsonPut(json, "bankName", cards.get(i).bankName);
            LogicUtil.jsonPut(json, "cardType", cards.get(i).cardType);
            array.put(json);
        }
        return array.toString();
    }

    @Override
    protected void initStatusBarColor() {
        int color = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v3_BG);
        InnerBarUtils.initStatusBarColor(getActivity(), color);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-applies the status bar color each time the fragment becomes visible again after being
        // hidden.
        if (!hidden) {
            initStatusBarColor();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments Bundle so that onCreate can recover the bank JSON when
        // getArguments() returns null.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    public void initView(View v) {
        lvBanks = v.findViewById(R.id.lv_banks);
        adapter = new CardBankAdapter(getContext());
        lvBanks.setAdapter(adapter);
        lvBanks.setOverlayView(v);
        updateBankListView();
    }

    public void updateBankListView() {
        // With no banks the adapter stays empty and no item click listener is set, so nothing
        // opens the card-type dialog.
        if (supportBanks != null && supportBanks.size() > 0) {
            adapter.setData(supportBanks);
            adapter.setOnItemClickListener(this::showCardTypeDialog);
            // The letter index is rebuilt from the adapter after setData, so it must follow
            // setData.
            lvBanks.updateArrLetters(adapter.getArrLetters());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence; the saved copy is used only when there are no arguments and a
        // saved state exists.
        Bundle bundle = getArguments();
        dataLost = false;
        if (bundle == null && savedInstanceState != null)
            bundle = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        if (bundle != null) {
            String bankJson = bundle.getString(KEY_BANK_JSON);
            // An empty JSON string counts as lost data and returns before parsing, leaving
            // supportBanks null.
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }
            supportBanks = LogicUtil.json2Array(bankJson, SupportAllBank.class);
        } else {
            dataLost = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.epaysdk_frag_choose_card_bank, null);
        // With lost data the view goes back immediately and initView is skipped, so lvBanks and
        // adapter stay null and updateBankListView must not be called.
        if (dataLost) {
            back(v.findViewById(R.id.ivBack));
            return v;
        }
        initView(v);
        return v;
    }
}
