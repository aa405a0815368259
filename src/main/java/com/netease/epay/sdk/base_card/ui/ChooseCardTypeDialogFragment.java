/*
 * Shows a full-screen dialog listing the card types of one bank, read from a JSON array in its
 * arguments. Tapping a type sends a local broadcast carrying the card type, bank id and bank name,
 * calls the callback's onExit, then closes. The title bar's close button closes without
 * broadcasting. Closing dismisses the dialog, finishes the host activity and clears the static
 * callback set by newInstance.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class ChooseCardTypeDialogFragment extends SdkFragment implements IFullScreenDialogFragment {
    private ArrayList<SupportBankCard> cards;
    private static final String KEY_CARD_INFOS = "cardInfos";
    /**
     * Static and shared by all instances; it is replaced by each newInstance call and nulled on
     * close.
     */
    private static Callback callback;

    private void addCardTypeInfoView(LinearLayout parent, final SupportBankCard card) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_card_type, null);
        TextView tv_title = view.findViewById(R.id.tv_item_cards_card_name);
        tv_title.setText(card.getBankTypeName());
        view.setOnClickListener(v -> onCardTypeClick(card, v));
        parent.addView(view);
    }

    /**
     * The broadcast and onExit only happen while the callback is set; once it has been cleared, a
     * tap just closes the dialog.
     */
    private void onCardTypeClick(SupportBankCard card, View v) {
        if (callback != null) {
            // 发送广播，切换卡类型信息
            Intent intent = new Intent("com.netease.epaysdk.addcard.change.bank");
            intent.putExtra("addcard_card_type", card.cardType);
            intent.putExtra("addcard_bank_id", card.bankId);
            intent.putExtra("addcard_bank_name", card.bankName);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            // Called after the broadcast, so a listener has already received the choice before the
            // caller pops this fragment.
            callback.onExit();
        }
        // Runs whether or not a selection was sent, so every tap finishes the host activity.
        onDialogBackPressed();
    }

    private void initCardTypeInfo(View v) {
        if (cards == null || cards.isEmpty())
            return;
        LinearLayout ll_content = v.findViewById(R.id.ll_content);
        for (SupportBankCard card : cards) {
            addCardTypeInfoView(ll_content, card);
        }
    }

    private void onCloseClick(View v) {
        onDialogBackPressed();
    }

    /**
     * Sets the static callback and stores the card JSON unparsed; parsing happens in onCreateView.
     */
    public static ChooseCardTypeDialogFragment newInstance(Callback back, String cards) {
        callback = back;
        ChooseCardTypeDialogFragment fragment = new ChooseCardTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CARD_INFOS, cards);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onDialogBackPressed() {
        dismissAllowingStateLoss();
        getActivity().finish();
        callback = null;
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String infos = bundle.getString(KEY_CARD_INFOS);
            // An empty or missing string leaves cards unparsed, and initCardTypeInfo then adds no
            // rows.
            if (!TextUtils.isEmpty(infos)) {
                cards = LogicUtil.json2Array(infos, SupportBankCard.class);
            }
        }
        View v = inflater.inflate(R.layout.epaysdk_frag_card_type, null);
        ActivityTitleBar atb = v.findViewById(R.id.atb);
        // The title bar close button shares the back path.
        atb.setCloseListener(v1 -> onCloseClick(v1));
        initCardTypeInfo(v);
        return new MockDialogFragmentLayout(getContext(), v);
    }

    public interface Callback {
        void onExit();
    }
}
