/*
 * Drives the add-card screen for a card-only flow by extending the base add-card fragment and
 * adjusting it with an AddCardConfig taken from the host activity. onCreate must run first: it
 * reads the config and creates the presenters, and later overrides read config.type to choose the
 * title-bar button, scan entry visibility, bank filtering and automatic bank selection. A chosen
 * bank goes through jumpToBankPage, which opens one of four places: a confirm dialog for syncing
 * owned cards, a re-sign page, a gateway-sign detail page, or OnlyAddCard1Fragment. The "card"
 * controller is shared state: its bankStyleId drives auto-selection, and its recommendReSignCard
 * is set on re-sign and cleared when this fragment is shown again.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCardPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;

public class OnlyAddCardFragment extends AddCardFragment {
    /**
     * Null unless the host activity implements ICardConfigMade; getTopGuideContent and
     * initNoCardView fall back to defaults when it is null.
     */
    private AddCardConfig config = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read after super.onCreate and before the presenters are built.
        FragmentActivity outerActivity = getActivity();
        if (outerActivity instanceof ICardConfigMade) {
            ICardConfigMade cardConfigMade = (ICardConfigMade) outerActivity;
            config = cardConfigMade.getConfig();
        }
        presenter = new OnlyAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
        // Tracking goes through the presenter just created, so it must follow the assignment
        // above.
        presenter.trackEnterBiz();
    }

    @Override
    public void initView(View contentView){
        super.initView(contentView);
        // Runs after the base views are set up, because findV looks up the title bar in the
        // inflated content.
        initNoCardView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this fragment becomes visible again, the re-sign card stored by jumpToBankPage
        // is dropped so that an earlier choice does not carry into a new one.
        if (!hidden) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.recommendReSignCard = null;
            }
        }
    }

    private void initNoCardView() {
        ActivityTitleBar actTitleBar = (ActivityTitleBar) findV(R.id.atb);

        // Only config type 13 shows the done button. Its "暂不添加" label ends the flow by sending the
        // controller a BaseEvent with code "FC0000". A missing config or any other type hides the
        // button.
        if (config != null && config.type == 13) {
            actTitleBar.setDoneShow(true);
            final TextView tvDone = actTitleBar.getTvDone();
            tvDone.setText("暂不添加");
            tvDone.setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link));
            tvDone.setOnClickListener(v -> {
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null) {
                    controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
                }
            });
        } else {
            actTitleBar.setDoneShow(false);
        }
    }

    /**
     * Does nothing when there is no header view. An empty upgradeTip hides the view. Otherwise the
     * tip is shown, and only the first occurrence of highlightTip is styled. For example, with tip
     * "abcXYZdef" and highlight "XYZ", start is 3 and end is 6, so characters 3 to 5 get the span.
     * An empty or absent highlight gives plain text.
     */
    public void setUpgradeTip(String upgradeTip, String highlightTip) {
        View headerView = getHeaderView();
        if (headerView == null) {
            return;
        }
        TextView tvUpgradeTip = headerView.findViewById(R.id.tvUpgradeTip);

        if (!TextUtils.isEmpty(upgradeTip)) {
            tvUpgradeTip.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(highlightTip) && upgradeTip.contains(highlightTip)) {
                int start = upgradeTip.indexOf(highlightTip);
                int end = start + highlightTip.length();
                SpannableString spannable = new SpannableString(upgradeTip);
                TextAppearanceSpan span = new TextAppearanceSpan(getContext(), R.style.epaysdk_upgrade_highlight);
                // EXCLUSIVE_INCLUSIVE means that text inserted at the span's end would also take
                // the style.
                spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvUpgradeTip.setText(spannable);
            } else {
                tvUpgradeTip.setText(upgradeTip);
            }
        } else {
            tvUpgradeTip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first bank whose bankStyleId matches. A null list, an empty list or no match
     * returns null. TextUtils.equals also treats two null ids as equal.
     */
    private SupportAddBank queryOneClickAddCardBank(String bankStyleId, ArrayList<SupportAllBank> allBankList) {
        if (allBankList == null) {
            return null;
        }
        for (SupportAddBank bank : allBankList) {
            if (TextUtils.equals(bank.bankStyleId, bankStyleId)) {
                return bank;
            }
        }
        return null;
    }

    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank>allBankList) {
        if (allBankList == null) {
            return;
        }
        // 自动跳转到第一个选项
        if (config.type == 12 && !allBankList.isEmpty()) {
            lvBanks.updateListData(allBankList, true);
            jumpToBankPage(allBankList.get(0));
        } else {
            // 存在bankStyleId时自动跳转到对应bank页
            AddOrVerifyCardController controller = (AddOrVerifyCardController)ControllerRouter.getController("card");
            if (controller != null && !TextUtils.isEmpty(controller.bankStyleId)) {
                SupportAddBank bank = queryOneClickAddCardBank(controller.bankStyleId, allBankList);
                if (bank != null) {
                    jumpToBankPage(bank);
                }
            }
        }
    }

    @Override
    public void updateScanViewVisible(View scanView) {
        // OCR受限时隐藏扫一扫入口
        if (isOcrLimited) {
            scanView.setVisibility(View.GONE);
            return;
        }
        // For example, OCR support on the device gives VISIBLE, but config type 6 still turns it
        // to GONE.
        int visibility = AddCardUtils.isOcrEnable(getContext()) ? View.VISIBLE : View.GONE;
        // 类型5、6、7不显示扫一扫入口
        int type = config.type;
        if (type == 6 || type == 7 || type == 5) {
            visibility = View.GONE;
        }
        scanView.setVisibility(visibility);
    }

    @Override
    protected String getTopGuideContent() {
        // When a config exists, its titleFirstPage is used as it is, with no fallback.
        return config == null ? super.getTopGuideContent() : config.titleFirstPage;
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        // Always true, so the order amount is never shown on this screen.
        return true;
    }

    @Override
    public boolean bankFilter() {
        // Returns true only for type 12, the same type that auto-opens the first bank.
        return config.type == 12;
    }

    @Override
    public void jumpToBankPage(SupportAddBank bank) {
        // The base handling runs first. Further routing happens only when the context is an
        // AddCardActivity. The branches are checked in order: same-identity recommend, then
        // recommended card, then gateway sign, and otherwise the next add-card fragment.
        super.jumpToBankPage(bank);
        if (getContext() instanceof AddCardActivity) {
            AddCardActivity addCardActivity = (AddCardActivity) getActivity();
            if (bank.isSameIdentityRecommend()) {
                QuerySameIdentityBankCardsInfo sameIdentityCardsPageInfo = QuerySameIdentityBankCardsInfo.fromCard(bank);
                // The host is injected as the presenter provider before the dialog opens. The
                // dialog gets the bank's quickPayId and the same-identity info serialised to JSON.
                if (getActivity() instanceof SyncOwnedCardsHelper.IPresenterProvider) {
                    SyncOwnedCardsHelper.injectPresenterProvider((SyncOwnedCardsHelper.IPresenterProvider) getActivity());
                }
                SyncOwnedCardsHelper.showSyncOwnedCardsConfirmDialog(addCardActivity, true, bank.quickPayId, null, SdkGson.getGson().toJson(sameIdentityCardsPageInfo));
            } else if (bank.isRecommendCard()) {
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null && getContext() instanceof AddCardActivity) {
                    // The card is stored on the shared controller before the fragment switch. If
                    // there is no controller, no navigation happens.
                    controller.recommendReSignCard = bank.getRecommendCard();
                    ((AddCardActivity) getContext()).setContentFragment(new OnlyAddCard1Fragment());
                }
            } else if (bank.supportGateSign()) {
                OnlyCardBankDetailHelper helper = new OnlyCardBankDetailHelper();
                // The bank's string form is passed on as the detail page's extra info.
                helper.jumpToCardBankDetail((AddCardActivity) getContext(), bank.toString());
            } else {
                ((AddCardActivity) getContext()).setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToRecommendBanks(String sameIdentityGuideMsg) {
        // Replaces the content with the recommended-bank list and passes sameIdentityGuideMsg
        // along as its argument.
        AddCardActivity addCardActivity = (AddCardActivity) getContext();
        FullSdkFragment recommendFragment = OnlyRecommendBankListFragment.getInstance(sameIdentityGuideMsg);
        addCardActivity.setContentFragment(recommendFragment);
    }
}
