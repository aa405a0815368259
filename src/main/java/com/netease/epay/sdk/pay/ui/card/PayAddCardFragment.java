/*
 * Customises the shared add-card screen for the payment flow inside CardPayActivity. On creation
 * it installs the pay-specific presenters and records an entry event. When the bank list arrives,
 * autoJumpToFirstBankPage may pick a bank from the pay controller's preset values and pass it to
 * jumpToBankPage. jumpToBankPage sends a chosen bank to one of four places: a same-identity
 * confirm dialog, the recommended-card form, the one-click gate-sign detail, or the plain
 * first-step form. The recommended-card route sets PayData.nowPayChooser and add-card type 8, and
 * onHiddenChanged resets them to null and 0 when this screen is shown again.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import java.util.ArrayList;

public class PayAddCardFragment extends AddCardFragment {

    /**
     * Returns the first bank whose bankStyleId equals the given one, or null for a null list or no
     * match; TextUtils.equals treats two nulls as equal, so a null id matches a bank with a null
     * id.
     */
    private SupportAddBank queryOneClickAddCardBank(String bankStyleId, ArrayList<SupportAllBank> cards) {
        if (cards == null) {
            return null;
        }
        for (SupportAddBank supportAddBank : cards) {
            if (TextUtils.equals(supportAddBank.bankStyleId, bankStyleId)) {
                return supportAddBank;
            }
        }
        return null;
    }

    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> supportBanks) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            // With gate signing supported, the preset bankStyleId picks the bank, and only a match
            // triggers a jump; otherwise the list stays on screen.
            if (payController.supportGateSign) {
                SupportAddBank supportAddBank = queryOneClickAddCardBank(payController.bankStyleId, supportBanks);
                if (supportAddBank != null) {
                    jumpToBankPage(supportAddBank);
                }
            } else if (!TextUtils.isEmpty(payController.bankId)) {
                // Without gate signing, a non-empty preset bankId instead asks the presenter
                // whether that bank supports gate signing.
                presenter.querySupportGateSign(payController.bankId);
                //此逻辑保证只会命中一次，而不是每次都跳转
                payController.bankId = null;
            }
        }
    }

    @Override
    public void jumpToBankPage(SupportAddBank supportAddBank) {
        // The parent handling always runs first; the routing below applies only when the context
        // is a CardPayActivity.
        super.jumpToBankPage(supportAddBank);

        if (getContext() instanceof CardPayActivity) {
            CardPayActivity payActivity = (CardPayActivity) getActivity();
            // 跳转添加推荐卡接口
            if (supportAddBank != null && supportAddBank.isSameIdentityRecommend()) {
                QuerySameIdentityBankCardsInfo data = QuerySameIdentityBankCardsInfo.fromCard(supportAddBank);
                SyncOwnedCardsHelper.IPresenterProvider iPresenterProvider = getSyncOwnedCardsPresenterProvider();
                // The provider is injected into the helper before the dialog opens, and tracking
                // runs only when both the converted data and the provider are non-null.
                SyncOwnedCardsHelper.injectPresenterProvider(iPresenterProvider);

                if (data != null && iPresenterProvider != null) {
                    iPresenterProvider.getPresenter((SyncOwnedCardsAuthDialogFragment) null).trackSelectCard(data, data.riskValidateItems);
                }

                // 绑定跳转场景，需要弹弹窗
                SyncOwnedCardsHelper.showSyncOwnedCardsConfirmDialog(
                        payActivity,
                        true,
                        supportAddBank.quickPayId,
                        null,
                        SdkGson.getGson().toJson(data)
                 );
                // Returning here keeps a same-identity bank out of the gate-sign and plain-form
                // routes below.
                return;
            } else if (supportAddBank != null && supportAddBank.isRecommendCard()) {
                // The recommended card becomes the current pay chooser and add-card type 8 is set
                // before the form opens; onHiddenChanged undoes both.
                PayData.nowPayChooser = supportAddBank.getRecommendCard();
                ((CardPayActivity) getActivity()).setAddCardType(8);
                ((CardPayActivity) getActivity()).setContentFragment(new PayAddCard1Fragment());
                return;
            }

            // A null bank also falls through to the plain first-step form.
            if (supportAddBank != null && supportAddBank.supportGateSign()) {
                ((CardPayActivity) getContext()).jumpToOneClickAddCardDetail(supportAddBank);
            } else
                ((CardPayActivity) getContext()).setContentFragment(new PayAddCard1Fragment());
        }
    }

    @Override
    protected void jumpToRecommendBanks(String bankId) {
        ((CardPayActivity) getContext()).setContentFragment(PayRecommendBankListFragment.getInstance(bankId));
    }

    @Override
    protected String getBtnNextText() {
        return "同意协议并立即付款";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenters are replaced after super.onCreate, so the trackEnterBiz call below and
        // all later calls use the pay-specific versions.
        presenter = new PayAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
        presenter.trackEnterBiz();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the shown state resets the chooser and add-card type that the recommended-card
        // route set.
        if (!hidden) {
            if (getActivity() instanceof CardPayActivity) {
                PayData.nowPayChooser = null;
                ((CardPayActivity) getActivity()).setAddCardType(0);
            }
        }
    }
}
