/*
 * Shows the bank recommendation list inside the payment flow. After the base class handles a bank
 * choice, it switches CardPayActivity to the matching add-card screen, and it resets shared state
 * when the list becomes visible again.
 */
package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.base_pay.PayData;

/**
 * 支付流程中点击加卡后的加卡推荐列表页面
 */
public class PayRecommendBankListFragment extends RecommendBankListFragment {
    public PayRecommendBankListFragment() {
    }

    public static FullSdkFragment getInstance(String title) {
        return setArguments(new PayRecommendBankListFragment(), title);
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        super.jumpToBankPage(bank);
        // Banks that support gateway signing open the one-click detail page directly; all others
        // go to PayAddCard1Fragment.
        if (getContext() instanceof CardPayActivity) {
            if (!bank.supportGateSign()) {
                ((CardPayActivity) getContext()).setContentFragment(new PayAddCard1Fragment());
            } else { // 指定银行列表中若有网关签约，直接跳转
                ((CardPayActivity) getContext()).jumpToOneClickAddCardDetail(bank);
            }
        }
    }

    @Override
    protected void jumpToReSignCardPage(SupportAddBank bank) {
        super.jumpToReSignCardPage(bank);
        if (getActivity() instanceof CardPayActivity) {
            // Re-signing sets the recommended card as the current pay choice and the add-card type
            // to 8; onHiddenChanged undoes both, back to null and 0, once the list is shown again.
            PayData.nowPayChooser = bank.getRecommendCard();

            ((CardPayActivity) getActivity()).setAddCardType(8);

            ((CardPayActivity) getActivity()).setContentFragment(new PayAddCard1Fragment());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //列表页重新显示时清除推荐卡并恢复加卡类型
        if (!hidden && getActivity() instanceof CardPayActivity) {
            PayData.nowPayChooser = null;
            ((CardPayActivity) getActivity()).setAddCardType(0);
        }
    }
}
