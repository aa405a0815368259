/*
 * Withdraw side of the deposit-withdraw amount page. It fills the page from DWData and the
 * selected card, lets the user pick or add a card, and checks the amount before the verify step
 * opens. The selected card lives in DepositWithdrawController.lastCheckIndex, which the payment
 * fragments also read.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;

import java.math.BigDecimal;

/**
 * 提现界面
 */
public class WithdrawActvPresenter extends BaseDepositWithdrawActvPresenter {

    public WithdrawActvPresenter(DepositWithdrawActivity actv) {
        super(actv);
    }

    @Override
    public void cardListItemClick(int position) {
        // Positions past the last card are the add-card row. A card that is not usable is ignored
        // and the sheet stays open.
        if (position >= Card.cardsLength()) {
            actv.addCard();
            actv.dismissActionSheet();
        } else if (Card.isSelectedCardUsable(position)) {
            DepositWithdrawController.lastCheckIndex = position;
            showCard(position);
            actv.dismissActionSheet();
        }
    }

    private void showCard(int index) {
        actv.initViewWithCard(Card.getSelectedCardType(index), Card.getSelectedCardBankName(index), Card.getSelectedCardTail(index), Card.getSelectedCardFinishDesp(index), Card.getSelectedCardIconUrl(index));
    }

    @Override
    public void initView() {
        // A null available amount shows as 0; the fee line appears only for a fee above zero.
        String canWithdraw = DWData.canWithdrawAmount != null ? DWData.canWithdrawAmount.toString() : "0";
        actv.initView("提现", DWData.note, "可提现金额" + canWithdraw + "元", false, "提现金额", "到账银行卡");
        if (DWData.withdrawHandFee != null && DWData.withdrawHandFee.compareTo(BigDecimal.ZERO) > 0) {
            actv.showWithDrawHandFee(DWData.withdrawHandFee + "元");
        }
        // A negative index means there is no usable card, so the page asks for one to be added.
        if (DepositWithdrawController.lastCheckIndex < 0) {
            actv.initViewWithCard("添加到账银行卡", "", "", "", "");
        } else {
            showCard(DepositWithdrawController.lastCheckIndex);
        }
    }

    @Override
    public void next(String amount) {
        try {
            BigDecimal inputAmount = new BigDecimal(amount);
            // Checks run in order and stop at the first failure: the amount must be above zero, at
            // least the minimum, at most the available amount, and at most the per-deal limit when
            // that limit is above zero. E.g. with minAmount 10 and available 50, 5 fails the
            // minimum and 60 fails the available amount.
            if (inputAmount.compareTo(new BigDecimal("0.00")) <= 0) {
                actv.showOnlyMsgFragment("提现金额须大于零，请重新输入提现金额");
                return;
            }
            if (DWData.minAmount != null && inputAmount.compareTo(DWData.minAmount) < 0) {
                actv.showOnlyMsgFragment("单笔提现金额不得低于" + DWData.minAmount + "元");
                return;
            }
            if (DWData.canWithdrawAmount != null && inputAmount.compareTo(DWData.canWithdrawAmount) > 0) {
                actv.showOnlyMsgFragment("提现金额超过可提现金额（" + DWData.canWithdrawAmount + "元）");
                return;
            }
            if (DWData.limitPerDeal != null && DWData.limitPerDeal.compareTo(BigDecimal.ZERO) > 0 && inputAmount.compareTo(DWData.limitPerDeal) > 0) {
                actv.showOnlyMsgFragment("已超单笔提现限额（" + DWData.limitPerDeal + "元）");
                return;
            }
            // Adding to 0.00 gives at least two decimal places: input "5" is stored as 5.00, while
            // "5.123" stays 5.123.
            BaseData.orderAmount = new BigDecimal("0.00").add(inputAmount);
            // When no card is returned, the pay step opens directly.
            Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
            // a card known only by its tail asks for its full number first
            if (card != null && !card.cardComplete()) {
                actv.showFillCardFragment();
            } else {
                showCurrentPayFragment(actv);
            }
        } catch (Exception e) {
            // Non-numeric input makes new BigDecimal throw; any other failure in the steps above
            // also lands here and shows the same toast.
            ExceptionUtil.handleException(e, "EP0003");
            ToastUtil.show(actv, "请输入正确的金额");
        }
    }

    @Override
    public void tipClick() {
        // the tip icon shows for deposit only (initView's needTips is false here)
    }
}
