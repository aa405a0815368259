/*
 * Drives the second add-card step, after the card number and bank are already known. The
 * constructor copies the first step's results from the view's fragment arguments into fields
 * inherited from the base presenter. The getters then resolve each form value from those arguments
 * first and the view's input items second, and doneClick sends the sign authcode SMS through the
 * inherited path. It also fetches a prefilled phone number to display and reports this step's
 * entry and submit tracking events.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.OnlyAddCardDataCollectBiz;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;

import java.util.Map;

import org.json.JSONObject;

/**
 * @description：仅加卡流程：第二级加卡流程
 */
public class OnlyAddCardSecondPresenter extends BaseAddCardPresenter<IAddCardView> implements AddCard2Fragment.IAddCardSecondPresenter {
    /**
     * Phone number passed in from the previous step; when non-empty it takes precedence over
     * anything typed into the view.
     */
    private String mobilePhone;
    private BankPayGateInfo bankPayGateInfo;

    public OnlyAddCardSecondPresenter(IAddCardView addCardView) {
        host = addCardView;
        actv = (SdkActivity) addCardView.getActivity();
        // Without arguments every field keeps its default, so isCreditCard stays false and
        // cardNum, bankId and the rest stay null.
        Bundle args = addCardView.getArguments();
        if (args != null) {
            isCreditCard = args.getBoolean("addcard_is_credit", false);
            cardNum = args.getString("addcard_card_number");
            bankId = args.getString("addcard_bank_id");
            accountName = args.getString("addcard_account_name");
            mobilePhone = args.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) args.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) args.getSerializable("addcard_bank_pay_gate_info");
            ocrQualityValue = args.getString("addcard_bank_ocr_quality_value");
            ocrWarningCode = args.getIntegerArrayList("addcard_bank_ocr_warning_code");
        }
    }

    @Override
    protected String getCardAccountName() {
        // Precedence is the SDK-wide user name, then the name passed in the arguments, then input
        // item 4, so a typed name is used only when both others are empty.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        } else if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        } else {
            return host.getInputLayout().getContent(4);
        }
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    @Override
    protected String getMobilePhone() {
        // An argument value wins; the view's own phone field is read only when none was passed in.
        if (!TextUtils.isEmpty(mobilePhone)) {
            return mobilePhone;
        } else {
            return host.getMobilePhone();
        }
    }

    @Override
    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    public void getPrefillMobilePhone() {
        HttpClient.startRequest("get_prefill_mobile_phone.htm", AddOrVerifyCardController.getJsonForCard().build(), false, host.getActivity(), new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone prefillMobile) {
                // The response may arrive after the screen is gone, so the result is kept only
                // while the view still exists and is visible; an empty prefilled number is stored
                // but not shown.
                if (host != null && host.isVisible()) {
                    prefillMobilePhone = prefillMobile;
                    if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                        host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                    }
                }
            }
        });
    }

    @Override
    public boolean isCreditCard() {
        return isCreditCard;
    }

    @Override
    public void doneClick() {
        // Submission goes through the base presenter's SMS sending, using the sign authcode
        // endpoint.
        sendAddCardSms("send_sign_authcode.htm");
    }

    @Override
    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    @Override
    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    @Override
    public String getInputMobilePhone() {
        // Returns only the phone passed in the arguments, never the view's input, unlike
        // getMobilePhone, which falls back to the view.
        return mobilePhone;
    }

    @Override
    protected void trackData(Map<String, String> data) {
        // Submit results are reported under the card info input page's next button, with the
        // caller's key-value data attached.
        host.trackData("cardInfoInput", "nextButton", "callResult", data);
    }

    /**
     * 埋纯加卡埋点
     *
     * @param cardBindType
     */
    @Override
    public void trackEnterNormalBinBiz(String cardBindType) {
        // Checked before calling super, so neither the base event nor this flow's event is sent
        // without an activity, which the provider reads when it builds its data.
        if (host == null || host.getActivity() == null) {
            return;
        }
        super.trackEnterNormalBinBiz(cardBindType);
        new OnlyAddCardDataCollectBiz("ENTER_NORMAL_BIND_CARD_INPUT", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {

                JSONObject data = new JSONObject();
                LogicUtil.jsonPut(data, "payMethod", "newQuick");
                // cardBindType is captured from the method parameter and passed through unchanged
                // into the event data.
                LogicUtil.jsonPut(data, "cardBindType", cardBindType);

                JSONObject innerObject = new JSONObject();
                LogicUtil.jsonPut(innerObject, "isShow", AddCardUtils.isOcrEnable(host.getActivity()) ? "Y" : "N");
                LogicUtil.jsonPut(innerObject, "channel", "tencentCloud");
                // Same OCR block as the entry event on the first page, added as a string rather
                // than as a nested object.
                LogicUtil.jsonPut(data, "bankOcrInfo", innerObject.toString());
                return data;
            }
        }).execute(host.getActivity());
    }
}
