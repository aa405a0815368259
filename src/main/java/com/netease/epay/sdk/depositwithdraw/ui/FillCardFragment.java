/*
 * Fragment that asks the user to type the full number of the card currently selected by
 * DepositWithdrawController.lastCheckIndex. onCreateView inflates the layout and fills the prompt
 * with that card's description. On Next, the space-stripped number is written into the selected
 * Card object, the current pay fragment is shown, and this fragment is dismissed.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.presenter.BaseDepositWithdrawActvPresenter;
import com.netease.epay.sdk.wallet.R;

/**
 * 填写银行卡号
 */
public class FillCardFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView; onClick reads it, so clicks only arrive after the view exists.
     */
    private ContentWithSpaceEditText etCard;

    public static FillCardFragment getInstance() {
        return new FillCardFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fill_next) {
            // The field may show grouping spaces; only the digits without spaces are stored on the
            // card.
            String text = etCard.getTextWithoutSpace();
            Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
            // If no card exists at lastCheckIndex the typed number is dropped, but the flow still
            // moves on to the pay fragment.
            if (card != null)
                card.cardNumber = text;
            // The pay fragment is shown before this one is dismissed, so the next step is already
            // requested when this screen closes.
            BaseDepositWithdrawActvPresenter.showCurrentPayFragment(getActivity());
            dismissAllowingStateLoss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_fill_cardnum, null);
        FragmentTitleBar titleBar = (FragmentTitleBar) v.findViewById(R.id.ftb);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Button btnNext = (Button) v.findViewById(R.id.btn_fill_next);
        btnNext.setOnClickListener(this);
        TextView tvCard = v.findViewById(R.id.tv_fill_info);
        etCard = v.findViewById(R.id.et_input_card);
        new EditBindButtonUtil(btnNext).addEditText(etCard);
        tvCard.setText("请输入" + Card.getBankCardDesp(Card.getSelectedCard(DepositWithdrawController.lastCheckIndex)) + "卡号");
        return v;
    }
}
