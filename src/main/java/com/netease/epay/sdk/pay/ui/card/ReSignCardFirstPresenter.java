/*
 * Runs the first add-card step when a card already in the payment must be signed again: either the
 * chosen card, or the card inside a balance combined payment. The constructor picks that card from
 * PayData. afterInitView shows its tail and makes sure identity info is loaded, fetching it first
 * if absent, then fills in bank, card type and, when allowed, the mobile phone. For a card whose
 * number is complete, the number stays locked, the bank lookup is skipped and its quick pay id is
 * sent as a prefill. nextClick refuses a number that does not end with the card's tail.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 *
 * 重新绑卡 首次绑卡
 *
 */
public class ReSignCardFirstPresenter extends AddCardFirstPresenter {

    private AddCard1Fragment host;
    /**
     * Stays null when the current chooser is neither a Card nor a balance combined payment; every
     * re-sign behavior below is then skipped and the base presenter acts alone.
     */
    private Card reSignCard;

    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        this.host = host;
        IPayChooser iPayChooser = PayData.nowPayChooser;
        if (iPayChooser instanceof Card) {
            reSignCard = (Card) iPayChooser;
        } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            reSignCard = PayData.getCombineCardInfo();
        }
    }

    /**
     * Builds selectedCardInfo from the re-sign card so the bank and type appear without a lookup.
     * The phone is prefilled only for an identified user or a same-identity card: taken straight
     * from the card when prefillMobilePhone exists, otherwise fetched.
     */
    private void showCardTypeIfReSign() {
        if (reSignCard != null && host != null) {
            selectedCardInfo = new SupportBanks();
            selectedCardInfo.bankId = reSignCard.bankId;
            selectedCardInfo.bankName = reSignCard.bankName;
            selectedCardInfo.cardType = reSignCard.cardType;

            showCardInfo();
            boolean isSameIdentityCard = reSignCard != null && reSignCard.isSameIdentityCard();
            if (isIdentified() || isSameIdentityCard) {
                if (prefillMobilePhone != null && reSignCard != null) {
                    prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                    prefillMobilePhone.phoneType = "QuickPay";
                    prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                } else {
                    getPrefillMobilePhone();
                }
            }
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard != null) {
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
            if (BaseData.identityInfo != null) {
                showCardTypeIfReSign();
            } else {
                // Both success and failure call showCardTypeIfReSign, so the form is filled either
                // way. identityInfo is cached globally only when the response carries it.
                HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().addBizType().build(), false, actv,
                        new NetCallback<IdentityData>() {
                            @Override
                            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse fail) {
                                showCardTypeIfReSign();
                            }

                            @Override
                            public void success(FragmentActivity activity, IdentityData response) {
                                if (response != null && response.identityInfo != null) {
                                    BaseData.identityInfo = response.identityInfo;
                                }
                                showCardTypeIfReSign();
                            }
                        });
            }
        }
    }

    @Override
    protected boolean isCardNumEditable() {
        // Editable unless a re-sign card with a complete number is present.
        return reSignCard == null || !reSignCard.cardComplete();
    }

    @Override
    protected String getCardBindType() {
        return "recommendBind";
    }

    @Override
    public boolean isSameIdentityResignCard() {
        return reSignCard != null && reSignCard.isSameIdentityCard();
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject params = super.makeQueryCardInfoRequest(cardNo);
        // Only a complete card sends its quick pay id, so the server can match it to the number
        // being queried.
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(params, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return params;
    }

    @Override
    protected String getCertNo() {
        // Returns the queried identity's masked cert number only inside CardPayActivity reopened
        // with reEnter, for a user not yet identified and with BaseData.queryIdentityInfo set;
        // every other case uses the base value.
        if (host == null || host.getActivity() == null) {
            return super.getCertNo();
        }

        if (host.getActivity() instanceof CardPayActivity) {
            CardPayActivity activity = (CardPayActivity) host.getActivity();
            if (!activity.isReEnter()) {
                return super.getCertNo();
            }

            if (isIdentified()) {
                return super.getCertNo();
            }

            QueryIdentityInfo queryIdentityInfo = BaseData.queryIdentityInfo;
            if (queryIdentityInfo == null) {
                return super.getCertNo();
            } else {
                return queryIdentityInfo.maskedCertNo;
            }
        } else {
            return super.getCertNo();
        }

    }

    /**
     * 是否是当前支付链路重新签约的卡
     *
     * @param curCardNo   当前填写的银行卡号
     */
    @Override
    public void nextClick(String curCardNo) {
        String prevCardTail = reSignCard != null ? reSignCard.cardNoTail : null;
        // Example: with tail 1234, a number ending 5678 shows the warning, re-enables the button
        // and stops here; a number ending 1234 goes on to the base step.
        if (prevCardTail != null && !curCardNo.endsWith(prevCardTail)) {
            if (host != null && host.getFragmentManager() != null
                    && !host.getFragmentManager().isStateSaved()) {
                OnlyMessageFragment fragment =
                        OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, prevCardTail));
                fragment.show(host.getFragmentManager(), "OnlyMessageFragment");
                host.setButtonEnable(true);
            }
            return;
        }
        super.nextClick(curCardNo);
    }

    /**
     *
     * 如果时重签的卡 且为卡号尾号完整的，
     * 不需再对卡号进行银行卡 的查询。
     */
    @Override
    public void queryCardBin(String inputCardNo) {
        // A complete re-sign card already has its bank details set by showCardTypeIfReSign, so no
        // BIN query is made.
        if (reSignCard != null && reSignCard.cardComplete()) {
            return;
        }
        super.queryCardBin(inputCardNo);
    }
}
