/*
 * Runs the first add-card page when an existing card is being re-signed. The re-sign card comes
 * from the card controller or the constructor, and without one the page acts like the plain
 * add-card page. After the view is set up it shows the card's tail, makes sure identity info is
 * loaded (continuing even if that fetch fails), then fills in the bank and, when allowed, the
 * phone. A complete re-sign card locks the card number field, skips the card-bin query and adds
 * prefillQuickPayId to the card info query, while nextClick requires the typed number to end with
 * the card's tail.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class ReSignCardFirstPresenter extends AddCardFirstPresenter {

    /**
     * Keeps a typed reference to the page for the re-sign calls, alongside the one given to the
     * parent.
     */
    private AddCard1Fragment host;
    private Card reSignCard;

    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        this.host = host;
        // reSignCard stays null when no card controller is registered.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) (ControllerRouter.getController("card"));
        if (controller != null) {
            this.reSignCard = controller.reSignCard;
        }
    }

    public ReSignCardFirstPresenter(AddCard1Fragment host, Card reSignCard) {
        super(host);
        this.host = host;
        this.reSignCard = reSignCard;
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        // Without a re-sign card only the base setup runs.
        if(reSignCard != null){
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
            if (BaseData.identityInfo != null) {
                showCardTypeIfReSign();
            } else {
                // Both success and unhandled failure go on to show the card, so a failed identity
                // fetch does not block the page; BaseData.identityInfo is replaced only when the
                // reply carries identity info.
                HttpClient.startRequest("get_identity_info.htm", AddOrVerifyCardController.getJsonObjForCard(), false, actv, new NetCallback<IdentityData>() {
                    @Override
                    public void success(FragmentActivity fragmentHost, IdentityData result) {
                        if (result != null && result.identityInfo != null) {
                            BaseData.identityInfo = result.identityInfo;
                        }
                        showCardTypeIfReSign();
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity currentHost, NewBaseResponse response) {
                        showCardTypeIfReSign();
                    }
                });
            }
        }
    }

    private void showCardTypeIfReSign() {

        if (reSignCard == null || host == null) return;

        // 先显示重签卡的银行信息
        selectedCardInfo = new SupportBanks();
        selectedCardInfo.bankId = reSignCard.bankId;
        selectedCardInfo.bankName = reSignCard.bankName;
        selectedCardInfo.cardType = reSignCard.cardType;
        // showCardInfo reads the selectedCardInfo just built from the re-sign card.
        showCardInfo();

        // 在1)实名模式内 或者 2)实名模式外 重签的是同身份卡 的情况下，显示手机号
        if (isIdentified() || isSameIdentityReSignCard()) {
            // When the prefill holder exists it is filled from the re-sign card itself; otherwise
            // the phone is fetched.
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

    @Override
    public boolean isSameIdentityReSignCard() {
        if (reSignCard == null) return false;
        return reSignCard.isSameIdentityCard();
    }


    /**
     * 有重签卡尾号时，输入的卡号须以该尾号结尾
     */
    @Override
    public void nextClick(String cardNoEdited) {
        // With tail "1234", an input ending "1234" goes on, and one ending "5678" shows the
        // warning and stops.
        String tail = reSignCard != null ? reSignCard.cardNoTail : null;
        if (tail != null && !cardNoEdited.endsWith(tail)) {
            if (host != null) {
                FragmentManager fragmentManager = host.getFragmentManager();
                // The warning is shown only when the page's fragment manager can still commit; the
                // button is re-enabled only in that case.
                if (fragmentManager != null && !fragmentManager.isStateSaved()) {
                    OnlyMessageFragment fragment = OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, tail));
                    fragment.show(host.getFragmentManager(), "OnlyMessageFragment");
                    host.setButtonEnable(true);
                }
            }
            return;
        } else {
            super.nextClick(cardNoEdited);
        }
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String bankIdReq) {
        JSONObject jsonObject = super.makeQueryCardInfoRequest(bankIdReq);

        // Only a complete re-sign card sends its quickPayId as a prefill.
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(jsonObject, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return jsonObject;
    }

    @Override
    protected String getCertNo() {
        // A cert number is returned only on AddCardActivity in re-enter mode; in every other case
        // the result is null.
        if (host != null && host.getActivity() != null) {
            FragmentActivity currentHost = host.getActivity();
            if (!(currentHost instanceof AddCardActivity)) return null;

            // 为true说明处于重签场景
            if (!((AddCardActivity) currentHost).isReEnter()) return null;

            // 非实名模式下，重签同身份卡时使用查询到的证件号
            if (isSameIdentityReSignCard() && !isIdentified() && BaseData.queryIdentityInfo != null) {
                return BaseData.queryIdentityInfo.maskedCertNo;
            }
        }
        return null;
    }

    @Override
    public void queryCardBin(String newCardNo) {
        // A complete re-sign card already fixes the bank, so the card-bin lookup is skipped.
        if(reSignCard == null || !reSignCard.cardComplete()){
            super.queryCardBin(newCardNo);
        }
    }

    @Override
    protected boolean isCardNumEditable() {
        // The number stays editable unless a complete re-sign card is present.
        return reSignCard == null || !reSignCard.cardComplete();
    }
}
