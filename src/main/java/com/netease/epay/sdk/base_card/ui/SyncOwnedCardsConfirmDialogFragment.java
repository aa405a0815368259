/*
 * Confirms adding one of the user's same-identity bank cards. It shows an order amount or a title,
 * coupon text, the selected card, an optional SMS-code section, a card switcher, agreements and a
 * confirm button, which it passes to a presenter. The presenter comes only from the provider
 * registered on SyncOwnedCardsHelper. Without one it stays null and every setup method returns
 * early, leaving the inflated layout as is. onCreateView runs the setup steps in a fixed order and
 * ends with an optional coupon recheck, whose callback redraws the title and card views and may
 * send the SMS. Public methods let outside code send the SMS, clear or read the code, update the
 * tip and reset the resend countdown.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;

public class SyncOwnedCardsConfirmDialogFragment extends SdkFragment implements IFullScreenDialogFragment {

    private TextView tvSmsTopTips, tvOrderDiscount;
    private TextView btnConfirm;
    private SendSmsButton btnSendSms;
    private SmsAuthCodeEditText etSmsCode;
    private AgreementTextView tvAgreement;
    protected SyncOwnedCardsConfirmPresenter presenter;

    /**
     * canEnterComplete is stored under "first_enter" and queryId under "current_quick_pay_id".
     * This class never reads any of the four keys back.
     */
    public static SyncOwnedCardsConfirmDialogFragment newInstance(boolean canEnterComplete, String queryId, String identityInfoJson, String bankCardsInfoJson) {
        SyncOwnedCardsConfirmDialogFragment partAuthDialogFragment = new SyncOwnedCardsConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("banks_json", bankCardsInfoJson);
        bundle.putString("auth_info_json", identityInfoJson);
        bundle.putBoolean("first_enter", canEnterComplete);
        bundle.putString("current_quick_pay_id", queryId);
        partAuthDialogFragment.setArguments(bundle);
        return partAuthDialogFragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_addcard_sync_owned_confirm, container, false);
        setupViews(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    /**
     * The coupon recheck runs last, so its callback acts on views that are already set up.
     */
    private void setupViews(View view) {
        view.findViewById(R.id.iv_frag_close_c).setOnClickListener(this::onCloseIconClick);

        setupTitleView(view);
        setupBankCardView(view);
        setupSmsView(view);
        setupSwitchCardView(view);
        setupAgreeView(view);
        setupBtnConfirm(view);

        recheckCouponIfNeed();
    }

    private void onCloseIconClick(View view) {
        onCloseClick();
    }

    /**
     * Order matters here. An open agreement sheet is closed first and nothing else happens.
     * Without an SMS step the dialog dismisses at once. With one, a retain dialog is shown instead
     * of leaving.
     */
    private void onCloseClick() {
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return;
        }
        SyncOwnedCardsConfirmPresenter syncOwnedCardsConfirmPresenter = presenter;
        if (syncOwnedCardsConfirmPresenter == null) {
            return;
        }
        if (!syncOwnedCardsConfirmPresenter.shouldSendSms()) {
            dismissAllowingStateLoss();
            return;
        }
        showRetainDialogFragment();
    }

    /**
     * Also called again from refreshCouponInfo, so it re-finds tvOrderDiscount and recomputes
     * every visibility rather than assuming the first state.
     */
    private void setupTitleView(View view) {
        if (presenter == null) {
            return;
        }
        TextView tvTitle = view.findViewById(R.id.tv_page_title);
        TextView tvOrderAmount = view.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = view.findViewById(R.id.tv_paymethod_order_discount);

        if (presenter.shouldShowOrderAmount()) {
            tvOrderAmount.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvOrderAmount);
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("添加银行卡");
            tvOrderAmount.setVisibility(View.GONE);
        }
        String couponInfo = presenter.getTitleCouponText();
        tvOrderDiscount.setText(couponInfo);
        // A null or empty coupon text hides the discount line.
        tvOrderDiscount.setVisibility(TextUtils.isEmpty(couponInfo) ? View.GONE : View.VISIBLE);
    }

    private void setupBankCardView(View view) {
        SyncOwnedCardsConfirmPresenter syncOwnedCardsConfirmPresenter = presenter;
        if (syncOwnedCardsConfirmPresenter == null) {
            return;
        }
        TextView tvBankName = view.findViewById(R.id.tv_item_cards_card_name);
        TextView tvBankDiscount = view.findViewById(R.id.tv_item_bank_card_discount);
        NetLoadImageView ivBankIcon = view.findViewById(R.id.iv_item_cards_icon);
        String couponInfo = syncOwnedCardsConfirmPresenter.getTitleCouponText();
        tvBankDiscount.setText(couponInfo);
        tvBankDiscount.setVisibility(TextUtils.isEmpty(couponInfo) ? View.GONE : View.VISIBLE);
        // The card row is 60dp tall, or 75dp when coupon text is shown, to fit the extra discount
        // line. With an empty coupon it stays 60dp.
        View rlBankContainer = view.findViewById(R.id.rl_item_bank_card);
        ViewGroup.LayoutParams layoutParams = rlBankContainer.getLayoutParams();
        layoutParams.height = UiUtil.dp2px(getContext(), 60);
        if (!TextUtils.isEmpty(couponInfo)) {
            layoutParams.height = UiUtil.dp2px(getContext(), 75);
        }
        rlBankContainer.setLayoutParams(layoutParams);

        // With no current card, the name and icon keep whatever the layout shows.
        SupportAddBank supportAddBank = syncOwnedCardsConfirmPresenter.getCurrentBankCard();
        if (supportAddBank == null) {
            return;
        }
        tvBankName.setText(supportAddBank.getRecommendCardName());
        ivBankIcon.setImageUrl(supportAddBank.getIconUrl());
    }

    /**
     * The SMS container's visibility is set before the early return, so it is hidden when no SMS
     * is needed. btnSendSms and etSmsCode are still assigned in that case.
     */
    private void setupSmsView(View view) {
        if (presenter == null) {
            return;
        }
        View llytSmsContainer = view.findViewById(R.id.llyt_sync_owned_sms_container);
        btnSendSms = view.findViewById(R.id.btn_send_sms_new);
        llytSmsContainer.setVisibility(presenter.shouldSendSms() ? View.VISIBLE : View.GONE);
        etSmsCode = view.findViewById(R.id.et_input_sms_new);
        if (!presenter.shouldSendSms()) {
            return;
        }
        btnSendSms.setListener(presenter);
        // When a coupon recheck is pending, the SMS is not sent here. The recheck callback sends
        // it after the coupon info is refreshed, so it is sent only once.
        if (presenter.shouldAutoSendSms() && !presenter.shouldRecheckCoupon()) {
            performSendSmsAction();
        }
        etSmsCode.setOnTextInputListener(new SmsAuthCodeEditText.OnSimpleTextInputListener() {
            @Override
            public void onTextInputChanged(String s, int lens) {
                super.onTextInputChanged(s, lens);
                // Confirm is enabled only at exactly six characters. btnConfirm is assigned later
                // in setupBtnConfirm, which runs before any typing can trigger this listener.
                btnConfirm.setEnabled(lens == 6);
            }

            @Override
            public void onTextInputCompleted(String s) {
                if (btnConfirm != null) {
                    btnConfirm.setEnabled(true);
                    hideSoftInput(etSmsCode);
                }
            }
        });

        tvSmsTopTips = view.findViewById(R.id.tv_addcardsms_top_info);
        LogicUtil.showSmsMobile(tvSmsTopTips, presenter.getSmsTipText());
        SmsErrorTextView tvReceiveError = view.findViewById(R.id.tv_receiving_sms_error_new);
        tvReceiveError.setNoSmsType(9);
        // A re-sign tap is forwarded to the presenter, if one still exists when it fires.
        tvReceiveError.setReSignCardAction(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.onReSignCardClick();
                }
            }
        });
    }

    public void performSendSmsAction() {
        if (btnSendSms != null) {
            btnSendSms.sendSms(true);
        }
    }

    /**
     * hasMultipleCards is captured once here, so the click listener keeps the value from setup
     * time even if the presenter's cards change later.
     */
    private void setupSwitchCardView(View view) {
        SyncOwnedCardsConfirmPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        boolean hasMultipleCards = presenter.hasMultipleCards();

        View tvSwitch = view.findViewById(R.id.tv_item_cards_card_switch);
        View ivNext = view.findViewById(R.id.iv_item_cards_next);
        View ivChecked = view.findViewById(R.id.iv_item_single_checked);

        tvSwitch.setVisibility(hasMultipleCards ? View.VISIBLE : View.GONE);
        ivNext.setVisibility(hasMultipleCards ? View.VISIBLE : View.GONE);
        ivChecked.setVisibility(hasMultipleCards ? View.GONE : View.VISIBLE);

        View llytSwitchContainer = view.findViewById(R.id.llyt_switch_card_container);

        // The switch area's touch target is widened by 10dp.
        UiUtil.expandTouchArea(llytSwitchContainer, UiUtil.dp2px(getContext(), 10));
        llytSwitchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasMultipleCards) {
                    return;
                }
                SyncOwnedCardsConfirmPresenter presenter2 = SyncOwnedCardsConfirmDialogFragment.this.presenter;
                if (presenter2 == null) {
                    return;
                }
                QuerySameIdentityBankCardsInfo bankCardsInfo = presenter2.getBankCardsInfo();
                String currentQueryId = SyncOwnedCardsConfirmDialogFragment.this.presenter.getCurrentQuickPayId();
                FragmentActivity targetActivity = getActivity();
                // Touch events on an SdkActivity host are intercepted before the list dialog
                // opens.
                if (targetActivity instanceof SdkActivity) {
                    ((SdkActivity) targetActivity).setTouchEventIntercepted();
                }
                // The identity and card info are serialized to JSON with SdkGson and handed to the
                // card-list dialog together with the current quick-pay id. This dialog then
                // dismisses itself, so picking a card happens entirely in the list dialog.
                SyncOwnedCardsHelper.showSyncOwnedCardsListDialog(targetActivity, currentQueryId, SdkGson.getGson().toJson(SyncOwnedCardsConfirmDialogFragment.this.presenter.getIdentityInfo()), SdkGson.getGson().toJson(bankCardsInfo));
                dismissAllowingStateLoss();
            }
        });
    }

    private void setupAgreeView(View view) {
        if (presenter == null) {
            return;
        }
        tvAgreement = view.findViewById(R.id.tvAgreement);
        tvAgreement.setAgreementList(presenter.getAgreementInfoList());
        // When there is no dialog, the agreement sheet is not attached to a dialog window.
        if (getDialog() != null) {
            tvAgreement.setAttachedWindow(getDialog().getWindow());
        }
        String tip = getString(R.string.epaysdk_addcard_detail_agreement);
        AddCardUtils.updateAgreementView(tvAgreement, tip);
    }

    private void setupBtnConfirm(View view) {
        if (presenter == null) {
            return;
        }
        btnConfirm = view.findViewById(R.id.btn_next);
        btnConfirm.setText(presenter.getBtnText());
        // When an SMS code is required, confirm starts disabled and is enabled by the code-input
        // listener.
        btnConfirm.setEnabled(!presenter.shouldSendSms());
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncOwnedCardsConfirmPresenter presenter2 = presenter;
                presenter2.onConfirmClick();
            }
        });
    }

    /**
     * Does nothing once the view is gone, so a late recheck callback cannot touch destroyed views.
     * Only the coupon-dependent title and card views are rebuilt.
     */
    private void refreshCouponInfo() {
        View view = getView();
        if (view == null) {
            return;
        }
        setupTitleView(view);
        setupBankCardView(view);
    }

    /**
     * Left dismisses this dialog so another bank can be chosen. Right keeps it open and refocuses
     * the SMS field with the keyboard shown.
     */
    private void showRetainDialogFragment() {
        TwoButtonMessageFragment retainDialogFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public void leftClick() {
                dismissAllowingStateLoss();
            }

            @Override
            public void rightClick() {
                forceShowKeyboard(etSmsCode);
            }

            @Override
            public String getLeft() {
                return "重新选择银行";
            }

            @Override
            public String getMsg() {
                return "请耐心等待，部分银行短信发送会有延迟，1分钟后可点击重新获取。";
            }

            @Override
            public String getRight() {
                return "继续验证";
            }

            @Override
            public String getTitle() {
                return "收不到验证码？";
            }
        });
        LogicUtil.showFragmentKeepAll(retainDialogFragment, "RetainDialogFragment", getActivity());
    }

    /**
     * Empties the code field and reopens the keyboard on it. Does nothing if the SMS view was
     * never found.
     */
    public void clearSmsInput() {
        if (etSmsCode != null) {
            etSmsCode.setText("");
            forceShowKeyboard(etSmsCode);
        }
    }

    /**
     * tvSmsTopTips is set only when the SMS section was set up, so otherwise the call is a no-op.
     */
    public void updateSmsTipTxt(String tipInfo) {
        if (tvSmsTopTips == null) {
            return;
        }
        LogicUtil.showSmsMobile(tvSmsTopTips, tipInfo);
        forceShowKeyboard(etSmsCode);
    }

    public void resetSmsBtnColdTime(Boolean isOnce) {
        if (btnSendSms != null) {
            btnSendSms.resetColdTime(isOnce);
        }
    }

    /**
     * Returns the trimmed code, or null when the field was never found, for example without a
     * presenter.
     */
    public String getInputSmsCode() {
        return etSmsCode != null ? etSmsCode.getText().toString().trim() : null;
    }

    /**
     * Skipped when there is no presenter or no recheck is needed. Otherwise the callback refreshes
     * the coupon views and then sends the SMS if auto-send is on, covering the case the SMS setup
     * deferred.
     */
    private void recheckCouponIfNeed() {
        if (presenter == null) {
            return;
        }
        if (!presenter.shouldRecheckCoupon()) {
            return;
        }
        presenter.recheckCoupon(new Runnable() {
            @Override
            public void run() {
                refreshCouponInfo();
                if (presenter.shouldAutoSendSms()) {
                    performSendSmsAction();
                }
            }
        });
    }

    /**
     * There is no fallback: without a registered provider, presenter stays null.
     */
    protected void initPresenter() {
        SyncOwnedCardsHelper.IPresenterProvider presenterProvider = SyncOwnedCardsHelper.getPresenterProvider();
        if (presenterProvider != null) {
            presenter = presenterProvider.getPresenter(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    /**
     * Back first closes an open agreement sheet and consumes the press. Otherwise the base class
     * handles it.
     */
    @Override
    public boolean onDialogBackPressed() {
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        }
        return super.onDialogBackPressed();
    }
}
