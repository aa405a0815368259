/*
 * Shows the masked card numbers it was given and sends the full number the user types as the
 * cardNo answer. After a failed check, verifyFail can replace the shown list with the server's new
 * one and clears the input. The list lives in the fragment arguments at first and in cardList
 * after that.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The risk challenge's card check: the full number of one of the (masked) cards the server names.
 */
public class RiskCardFragment extends RiskFragment implements IFullScreenDialogFragment {
    /**
     * getInstance writes the card list under this argument key and onCreateView reads it back.
     */
    private static final String KEY_CARDS = "cardList";
    private ArrayList<String> cardList;
    private TextView tvCards;
    private EditText etCardNo;

    /**
     * The list goes through a Bundle of arguments, which Android keeps when it recreates the
     * fragment; a constructor field would be lost.
     */
    public static RiskCardFragment getInstance(ArrayList<String> cardList) {
        RiskCardFragment fragment = new RiskCardFragment();
        Bundle data = new Bundle();
        data.putStringArrayList(KEY_CARDS, cardList);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If there are no arguments, cardList stays null, and showCards then shows an empty text.
        if (getArguments() != null) {
            cardList = getArguments().getStringArrayList(KEY_CARDS);
        }
        View v = inflater.inflate(R.layout.epaysdk_frag_risk_card, null);
        setupTitleBarAction((FragmentTitleBar) v.findViewById(R.id.ftb));
        tvCards = v.findViewById(R.id.tv_cards);
        // This must come after the tvCards lookup, because showCards writes into that view.
        showCards();
        etCardNo = v.findViewById(R.id.et_token);
        Button btn = v.findViewById(R.id.btn_riskverify_token_c);
        new EditBindButtonUtil(btn).addEditText(etCardNo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject params = new JSONObject();
                JSONObject challengeInfo = new JSONObject();
                // Spaces are removed, so a number typed in groups, such as 6222 0000 1111, is sent
                // as 622200001111.
                LogicUtil.jsonPut(challengeInfo, "cardNo", etCardNo.getText().toString().replace(" ", ""));
                LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
                onVerifyRisk(params);
            }
        });
        // The keyboard opens at once on the card-number field.
        forceShowKeyboard(etCardNo);
        setupRiskOtherAccount(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    private void showCards() {
        // Puts one card per line: a list of two masked cards shows as two lines.
        tvCards.setText(cardList == null ? "" : TextUtils.join("\n", cardList));
    }

    /**
     * The server names the cards still to be checked after a wrong number.
     */
    @Override
    public void verifyFail(ArrayList<String> arr) {
        // A null list keeps the cards already shown. The input is cleared either way. etCardNo is
        // set in onCreateView, so the view must exist before this is called.
        if (arr != null) {
            cardList = arr;
            showCards();
        }
        etCardNo.setText("");
    }

    @Override
    protected String getChallengeType() {
        // The same key the answer is sent under in challengeInfo.
        return "cardNo";
    }
}
