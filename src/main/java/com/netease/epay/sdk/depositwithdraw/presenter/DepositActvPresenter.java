/*
 * Drives the deposit screen. The constructor reads quota texts from the launching intent, and
 * initView fills in the labels and the selected card. cardListItemClick changes the card or starts
 * adding one. next checks the amount against card and quota limits, then stores it in
 * BaseData.orderAmount and shows the verification fragment.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

/**
 * 充值界面
 */
public class DepositActvPresenter extends BaseDepositWithdrawActvPresenter {

    /**
     * All three stay null when the intent or its extras are missing. In that case initView shows
     * no rest-quota text, next skips the quota check, and tipClick shows a null message.
     */
    private String totalQuotaDesc, restQuota, restQuotaDesc;

    public DepositActvPresenter(DepositWithdrawActivity actv) {
        super(actv);
        Intent data = actv.getIntent();
        // A missing intent or missing extras is reported with its own code, and the constructor
        // returns early.
        if (data == null){
            ExceptionUtil.uploadSentry("EP0026_P");
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            ExceptionUtil.uploadSentry("EP0027_P");
            return;
        }
        totalQuotaDesc = bundle.getString("totalQuotaDesc");
        restQuota = bundle.getString("restQuota");
        restQuotaDesc = bundle.getString("restQuotaDesc");

    }
    @Override
    public void cardListItemClick(int position) {
        // Positions past the last card are the add-card row; with 3 cards, positions 0 to 2 pick a
        // card and 3 adds one.
        if (position >= Card.cardsLength()) {
            //添加充值途径
            actv.addCard();
            actv.dismissActionSheet();
        } else {
            // A click on an unusable card changes nothing and leaves the sheet open.
            if (Card.isSelectedCardUsable(position)) {
                DepositWithdrawController.lastCheckIndex = position;
                actv.initViewWithCard(Card.getSelectedCardType(position), Card.getSelectedCardBankName(position) , Card.getSelectedCardTail(position), Card.getSelectedCardLimitDesp(position), Card.getSelectedCardIconUrl(position));
                actv.dismissActionSheet();
            }
        }
    }

    @Override
    public void initView() {
        boolean showRestQuotaDesc = !TextUtils.isEmpty(restQuotaDesc);
        actv.initView("充值", DWData.note, showRestQuotaDesc ? restQuotaDesc : "", showRestQuotaDesc, "充值金额", "充值方式");

        int lastCheckIndex = DepositWithdrawController.lastCheckIndex;
        // A negative index means no card is selected yet, so placeholder add-card text is shown.
        if (lastCheckIndex < 0) {
            actv.initViewWithCard("添加充值银行卡", "", "", "", "");
        } else {
            actv.initViewWithCard(Card.getSelectedCardType(lastCheckIndex), Card.getSelectedCardBankName(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardLimitDesp(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardIconUrl(DepositWithdrawController.lastCheckIndex));
        }
    }

    @Override
    public void next(String amount) {
        try {
            // Non-numeric or null input throws here and ends in the catch, which shows the
            // enter-a-valid-amount toast.
            BigDecimal inputAmount = new BigDecimal(amount);
            // Checks run in order and stop at the first failure: zero or less, per-deal limit,
            // daily limit, then remaining quota. For example, 500 against a 200 per-deal limit
            // shows the single-transaction message.
            if (inputAmount.compareTo(new BigDecimal("0.00")) <= 0) {
                actv.showOnlyMsgFragment("充值金额须大于零，请重新输入充值金额");
                return;
            }
            if (inputAmount.compareTo(Card.getSelectedCardLimitDeal(DepositWithdrawController.lastCheckIndex)) > 0) {
                actv.showOnlyMsgFragment("已超该卡单笔充值限额（" + Card.getSelectedCardLimitDeal(DepositWithdrawController.lastCheckIndex) + "元），请尝试使用其他银行卡支付或重新输入充值金额");
                return;
            }

            if (inputAmount.compareTo(Card.getSelectedCardLimitDay(DepositWithdrawController.lastCheckIndex)) > 0) {
                actv.showOnlyMsgFragment("已超该卡单日充值限额（" + Card.getSelectedCardLimitDay(DepositWithdrawController.lastCheckIndex) + "元），请尝试使用其他银行卡支付或重新输入充值金额");
                return;
            }

            // The quota check applies only when restQuota was supplied; 1500 against a restQuota
            // of 1000 shows the limit note.
            if (!TextUtils.isEmpty(restQuota) && inputAmount.compareTo(new BigDecimal(restQuota)) > 0) {
                String msg = actv.getString(R.string.epaysdk_deposit_amount_limit_note);
                actv.showOnlyMsgFragment(msg);
                return;
            }
            // Adding to 0.00 gives at least two decimals, so input 5 is stored as 5.00, while
            // 5.123 keeps its three.
            BaseData.orderAmount = new BigDecimal("0.00");
            BaseData.orderAmount = BaseData.orderAmount.add(inputAmount);
            showCurrentPayFragment(actv);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0003");
            ToastUtil.show(actv, "请输入正确的金额");
        }
    }

    @Override
    public void tipClick() {
        LogicUtil.showFragmentInActivity(
                new TitleMessageFragment.Builder()
                        .setTitle("充值额度说明")
                        .setMsg(totalQuotaDesc)
                        .build()
                , actv);
    }
}
