/*
 * Base presenter for quick card binding. Subclasses supply the form values through the abstract
 * getters (cert number, account name, phone, CVV2), and the card fields held here must be set
 * before a request is sent. sendAddCardSms builds a JSON request, encrypts the sensitive fields,
 * adds the bank, prefill-phone and OCR data, and posts it to the given URL. The default callback
 * records every outcome through trackData. On failure it tries the consent, card-specific and
 * redirect handlers in turn; on success it opens OnlyAddCard3Fragment in a dialog activity.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.presenter.OnlyAddCardUtils;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下游/onlyAddCard快捷绑卡基类
 */
public abstract class BaseAddCardPresenter<T extends IAddCardView> {

    protected static final String PREFILL_PHONE_TYPE_QUICKPAY = "QuickPay";
    /**
     * Used for the HTTP request, the consent dialog, the failure handlers and starting the next
     * activity, so it must be set before sendAddCardSms is called.
     */
    protected SdkActivity actv;
    protected T host;
    protected String bankId;
    protected String cardNum;
    protected String accountName;
    protected String creditExpire;
    protected boolean isCreditCard;
    protected String ocrQualityValue;
    protected List<Integer> ocrWarningCode;
    /**
     * Created up front so phoneType and quickPayId can be read even when no prefill phone was
     * chosen.
     */
    protected PrefillMobilePhone prefillMobilePhone = new PrefillMobilePhone();

    protected abstract String getCertNo();

    protected abstract String getCardAccountName();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    /**
     * When a subclass returns false, retcode 017004 skips every custom handler in the callback and
     * goes straight to the default failure handling.
     */
    protected boolean isCardNumEditable() {
        return true;
    }

    /**
     * 绑卡打点
     * @param params 打点内容
     */
    protected abstract void trackData(Map<String, String> params);

    public void trackEnterNormalBinBiz(String from) {
    }

    public void trackSelectPayMethodBiz(String from) {
    }

    /**
     * 发绑卡短信（签约场景）
     */
    protected void sendAddCardSms(String url) {
        // Uses the shared signCardSmsCallback, so success leads to the OnlyAddCard3Fragment step.
        sendAddCardSms(url, signCardSmsCallback);
    }

    protected void sendAddCardSms(String url, NetCallback<AddCardInfo> callback) {
        // Starts from the controller's common card JSON and adds the binding fields on top.
        JSONObject requestJson = AddOrVerifyCardController.getJsonForCard().build();

        Map<String, String> signRequestMap = new HashMap<>();
        signRequestMap.put("cardNo", cardNum);
        signRequestMap.put("mobilePhone", getMobilePhone());
        signRequestMap.put("cardAccountName", getCardAccountName());

        // certNo is always sent, while validDate and cvv2 are sent only for credit cards.
        signRequestMap.put("certNo", getCertNo());
        if (isCreditCard) {
            signRequestMap.put("validDate", creditExpire);
            signRequestMap.put("cvv2", getCVV2());
        }

        // Card number, phone, name, cert number and credit fields go in only through
        // encryptSignParams, never as plain keys.
        LogicUtil.encryptSignParams(requestJson, signRequestMap);
        LogicUtil.jsonPut(requestJson, "bankId", bankId);
        LogicUtil.jsonPut(requestJson, "setedShortPwd", true);
        LogicUtil.jsonPut(requestJson, "phoneType", prefillMobilePhone.phoneType);
        LogicUtil.jsonPut(requestJson, "prefillQuickPayId", prefillMobilePhone.quickPayId);

        // OCR data is added only when present. For example, warning codes [3, 7] are sent as the
        // string array ["3","7"].
        if (!TextUtils.isEmpty(ocrQualityValue)) {
            LogicUtil.jsonPut(requestJson, "ocrQualityValue", ocrQualityValue);
        }
        if (ocrWarningCode != null && !ocrWarningCode.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Integer code : ocrWarningCode) {
                jsonArray.put(String.valueOf(code));
            }
            LogicUtil.jsonPut(requestJson, "ocrWarningCode", jsonArray);
        }
        HttpClient.startRequest(url, requestJson, false, actv, callback);
    }

    /**
     * Passed to GuardianConsentFragment so each subclass can label its binding flow.
     */
    protected String getCardBindType() {
        return "noCardBind";
    }

    private NetCallback<AddCardInfo> signCardSmsCallback = new NetCallback<AddCardInfo>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
            // Tracking runs before any branch, so every failure is recorded, even ones a handler
            // later absorbs.
            Map<String, String> map = new HashMap<>();
            map.put("result", "FAILED");
            map.put("errorSource", "after");
            map.put("errorCode", baseResponse.retcode);
            map.put("errorMsg", baseResponse.retdesc);
            map.put("frid", clientRequestId);
            trackData(map);

            // Checked first. After consent, the retry always goes to "send_sign_authcode.htm" with
            // this callback, whatever URL and callback the first call used.
            if ("069190".equals(baseResponse.retcode)) {
                GuardianConsentFragment.show(actv, baseResponse.retdesc, getCardBindType(),
                        () -> sendAddCardSms("send_sign_authcode.htm"));
                return true;
            }

            if (!isCardNumEditable() && "017004".equals(baseResponse.retcode)) {
                // 卡号不可编辑时，此错误交给默认处理
                return super.parseFailureBySelf(baseResponse);
            }

            // A true result means the helper took over the error. Its retry uses the same fixed
            // URL.
            if (OnlyAddCardUtils.handlerSendSmsFailure(actv, baseResponse, new Runnable() {
                @Override
                public void run() {
                    sendAddCardSms("send_sign_authcode.htm");
                }
            })) {
                return true;
            }

            // A redirect happens only when the activity implements RedirectHandler and reports
            // this retcode as a redirect.
            if (actv instanceof RedirectHandler) {
                RedirectHandler redirectHandlerView = (RedirectHandler) actv;
                if (redirectHandlerView.isRedirectOccur(baseResponse.retcode)) {
                    redirectHandlerView.handleRedirect(baseResponse.retcode, baseResponse.retdesc);
                    return true;
                }
            }

            return super.parseFailureBySelf(baseResponse);
        }

        @Override
        public void success(FragmentActivity fragment, AddCardInfo addCardInfo) {
            Map<String, String> map = new HashMap<>();
            map.put("result", "SUCCESS");
            map.put("frid", clientRequestId);
            map.put("quickPayId", addCardInfo.quickPayId);
            trackData(map);

            // needAuthOfSetPayPwd is always false on this path.
            goNext(addCardInfo.quickPayId, addCardInfo.attach, false);
        }

        private void goNext(String quickPayId, String attach, boolean needAuthOfSetPayPwd) {
            // With no host attached, a successful response ends here and no next page opens.
            if (host != null) {
                // The form values are read again from the getters when the response arrives, so
                // they reflect what the view holds at that moment.
                String certNo = getCertNo();
                String accountName = getCardAccountName();
                String mobilePhone = getMobilePhone();
                String cvv2 = getCVV2();
                OnlyAddCard3Fragment onlyAddCard3Fragment = OnlyAddCard3Fragment.newInstance(2,
                        bankId, cardNum, mobilePhone, certNo, accountName, creditExpire, cvv2, quickPayId, attach, null, needAuthOfSetPayPwd,
                        prefillMobilePhone.phoneType, prefillMobilePhone.quickPayId);

                AddCardDialogActivity.startActivity(actv, onlyAddCard3Fragment);
            }
        }

    };

}
