/*
 * Static helpers that each build a new JSONObject of named params. Overloads with more arguments
 * start from a shorter form and add keys to it. Every value goes in through LogicUtil.jsonPut, and
 * each key name must match what the target controller reads.
 */
package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

/**
 * The params each route's controller reads in its constructor.
 */
public class ControllerJsonBuilder {

    /**
     * "register": with UI (its page and loading) when registering is needed; a web page needs the
     * cookie.
     */
    public static JSONObject getRegisterJson(boolean isNeedRegister, boolean isNeedOpenWeb) {
        // For example, (true, false) gives isNeedUI true, isMustCookie false and isNeedLoading
        // true; isNeedUI and isNeedLoading always take the same value.
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedUI", isNeedRegister);
        LogicUtil.jsonPut(json, "isMustCookie", isNeedOpenWeb);
        LogicUtil.jsonPut(json, "isNeedLoading", isNeedRegister);
        return json;
    }

    /**
     * The order-only form, which getPasswdFreePayJson, getOpenAutoRenewalJson and getDcepPayJson
     * below reuse, so all four send the same single orderId key.
     */
    public static JSONObject getPayJson(String orderId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        return json;
    }

    /**
     * Puts all seven values under keys named after the parameters; isSupportPasswdFreePay is an
     * int, not a boolean.
     */
    public static JSONObject getPayJson(String quickPayId, boolean isShowPaymentDetail, boolean isFakeUnion, boolean isCreditPay,
                                        boolean supportSwitchAccount, String attach, int isSupportPasswdFreePay) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "isShowPaymentDetail", isShowPaymentDetail);
        LogicUtil.jsonPut(json, "isFakeUnion", isFakeUnion);
        LogicUtil.jsonPut(json, "isCreditPay", isCreditPay);
        LogicUtil.jsonPut(json, "supportSwitchAccount", supportSwitchAccount);
        LogicUtil.jsonPut(json, "attach", attach);
        LogicUtil.jsonPut(json, "isSupportPasswdFreePay", isSupportPasswdFreePay);
        return json;
    }

    public static JSONObject getPayJson(String quickPayId, boolean isShowPaymentDetail, boolean isFakeUnion, boolean isCreditPay,
                                        boolean supportSwitchAccount, String attach, int isSupportPasswdFreePay, String bankId) {
        // Builds the seven-key form first, then adds bankId.
        JSONObject json = getPayJson(quickPayId, isShowPaymentDetail, isFakeUnion, isCreditPay, supportSwitchAccount, attach, isSupportPasswdFreePay);
        LogicUtil.jsonPut(json, "bankId", bankId);
        return json;
    }

    /**
     * For a bank paid through a web page: the page's URL goes under h5PayUrl, together with the
     * bank.
     */
    public static JSONObject getH5OnLineBankJson(String url, String bankId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "h5PayUrl", url);
        LogicUtil.jsonPut(json, "bankId", bankId);
        return json;
    }

    /**
     * Here type is a string, unlike the int type used by the card, password and finger helpers.
     */
    public static JSONObject getOtherPayInnerJson(String type) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", type);
        return json;
    }

    public static JSONObject getOpenH5Json(String url) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "url", url);
        return json;
    }

    public static JSONObject getDepositWithdrawJson(boolean showWithDrawSuccessPage) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "showWithDrawSuccessPage", showWithDrawSuccessPage);
        return json;
    }

    /**
     * A withdrawal from the CBG wallet, with its balances.
     */
    public static JSONObject getDepositWithdrawJson(boolean showWithDrawSuccessPage, CBGAccountDetail.CBGBalanceInfo cbgBalanceInfo) {
        // Builds the single-flag form first, then adds the balance info under cbgBalanceInfo.
        JSONObject json = getDepositWithdrawJson(showWithDrawSuccessPage);
        LogicUtil.jsonPut(json, "cbgBalanceInfo", cbgBalanceInfo);
        return json;
    }

    /**
     * The amount is put as the string given; no number parsing happens here.
     */
    public static JSONObject getPasswdFreePayRiskJson(String amount) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "amount", amount);
        return json;
    }

    public static JSONObject getPasswdFreePayJson(String orderId) {
        return getPayJson(orderId);
    }

    public static JSONObject getOpenAutoRenewalJson(String orderId) {
        return getPayJson(orderId);
    }

    public static JSONObject getDcepPayJson(String orderId) {
        return getPayJson(orderId);
    }

    public static JSONObject getSetPasswdFreePaySequenceJson(String passwdFreePayId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "passwdFreePayId", passwdFreePayId);
        return json;
    }

    public static JSONObject getSetAutoRenewalPaySequenceJson(String autoRenewalId) {
        // Like the password-free sequence helper, a single id key.
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "autoRenewalId", autoRenewalId);
        return json;
    }

    /**
     * Fixes bizType to "verify", so the caller supplies only the identity to check.
     */
    public static JSONObject getVerifyFaceJson(String certNo, String trueName) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "certNo", certNo);
        LogicUtil.jsonPut(json, "trueName", trueName);
        LogicUtil.jsonPut(json, "bizType", "verify");
        return json;
    }

    public static JSONObject getFaceJson(String bizType, String bankId) {
        // Passes null for quickPayId and sceneType to the four-argument form.
        return getFaceJson(bizType, bankId, null, null);
    }

    /**
     * The face controller's params: its biz type (which it requires), the card, the quick pay id and
     * the scene.
     */
    public static JSONObject getFaceJson(String bizType, String bankId, String quickPayId, String sceneType) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bizType", bizType);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "sceneType", sceneType);
        return json;
    }

    /**
     * The face check of one card (its quickPayId).
     */
    public static JSONObject getFaceJson(String sceneType, String bankId, String quickPayId) {
        // The argument named sceneType is passed as the two-argument form's bizType. It is
        // therefore stored under bizType, and the four-argument form's sceneType gets null before
        // quickPayId is added.
        JSONObject json = getFaceJson(sceneType, bankId);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        return json;
    }

    /**
     * The base SMS params; the four-argument form adds businessType on top of them.
     */
    public static JSONObject getSMSJson(String bizToken, String quickPayId, boolean isVoice) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bizToken", bizToken);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "isVoice", isVoice);
        return json;
    }

    /**
     * "verifySms" for a business (its businessType, sent with the code).
     */
    public static JSONObject getSMSJson(String bizToken, String quickPayId, boolean isVoice, String businessType) {
        JSONObject json = getSMSJson(bizToken, quickPayId, isVoice);
        LogicUtil.jsonPut(json, "businessType", businessType);
        return json;
    }

    /**
     * The base card params. The key here is upper-case UUID, while the finger, verify-password and
     * set-password helpers use lower-case uuid.
     */
    public static JSONObject getCardJson(boolean isNeedActivity, int type, String uuid) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedActivity", isNeedActivity);
        LogicUtil.jsonPut(json, "type", type);
        LogicUtil.jsonPut(json, "UUID", uuid);
        return json;
    }

    /**
     * Adds the bankId and whether a short password must be set to the three base keys.
     */
    public static JSONObject getCardJson(boolean isNeedActivity, int type, String uuid, String bankId, boolean needSetShortPwd) {
        JSONObject json = getCardJson(isNeedActivity, type, uuid);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "needSetShortPwd", needSetShortPwd);
        return json;
    }

    public static JSONObject getWalletJson(int walletType) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "walletType", walletType);
        return json;
    }

    /**
     * The same isNeedActivity and type pair as getCardJson, without a uuid.
     */
    public static JSONObject getResetPwdJson(boolean isNeedActivity, int type) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedActivity", isNeedActivity);
        LogicUtil.jsonPut(json, "type", type);
        return json;
    }

    public static JSONObject getResetPwdJson(boolean isNeedActivity, int type, String scene) {
        // Adds scene to the two-key reset form.
        JSONObject json = getResetPwdJson(isNeedActivity, type);
        LogicUtil.jsonPut(json, "scene", scene);
        return json;
    }

    /**
     * "finger": what to do (FingerController.OPEN, CLOSE, QUERY...), whether fingerprint pay may be
     * set, and the verification's uuid.
     */
    public static JSONObject getFingerJson(int type, boolean isCanSet, String uuid) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", type);
        LogicUtil.jsonPut(json, "isCanSet", isCanSet);
        LogicUtil.jsonPut(json, "uuid", uuid);
        return json;
    }

    /**
     * "verifyPwd": the password kind (1 short, 2 long), the purpose and the verification's uuid.
     */
    public static JSONObject getVerifyPwdJson(int pwdType, int type, String uuid) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "pwdType", pwdType);
        LogicUtil.jsonPut(json, "type", type);
        LogicUtil.jsonPut(json, "uuid", uuid);
        return json;
    }

    public static JSONObject getVerifyPwdJson(int pwdType, int type, String uuid, String quickPayId) {
        // Adds quickPayId to the three keys of the form above.
        JSONObject json = getVerifyPwdJson(pwdType, type, uuid);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        return json;
    }

    /**
     * Only the type key, with no response or request as getRiskJson has.
     */
    public static JSONObject getCloseRiskJson(int type) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", type);
        return json;
    }

    /**
     * "risk": the server's reply with its challenge ("response"), the request that met it
     * ("interceptedParams", as RiskController and the interceptors read them) and its data bus.
     */
    public static JSONObject getRiskJson(JSONObject reqParams, NewBaseResponse response, CustomerDataBus bus) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "response", response);
        LogicUtil.jsonPut(json, "interceptedParams", reqParams);
        // customDataBus is added only for a non-null bus; without it, BaseController's constructor
        // falls back to BaseData's bus.
        if (bus != null) {
            LogicUtil.jsonPut(json, "customDataBus", bus);
        }
        return json;
    }

    public static JSONObject getCardJson(boolean isNeedActivity, int type, boolean needSetShortPwd) {
        // Passes a null uuid to the three-key form, then adds needSetShortPwd but no bankId.
        JSONObject json = getCardJson(isNeedActivity, type, (String) null);
        LogicUtil.jsonPut(json, "needSetShortPwd", needSetShortPwd);
        return json;
    }

    /**
     * "card" to sign a card again (its reSignCard).
     */
    public static JSONObject getReSignCardJson(Object card) {
        // Fixes isNeedActivity false and type 3, the same type getAddCardCtrlJson uses, with no
        // uuid.
        JSONObject json = getCardJson(false, 3, (String) null);
        LogicUtil.jsonPut(json, "reSignCard", card);
        return json;
    }

    public static JSONObject getAddCardCtrlJson(boolean isNeedActivity, int bindCardScene, String uuid, String tips, String hintTitle) {
        // The type is always 3; bindCardScene, tips and hintTitle are added to the base card keys.
        JSONObject json = getCardJson(isNeedActivity, 3, uuid);
        LogicUtil.jsonPut(json, "bindCardScene", bindCardScene);
        LogicUtil.jsonPut(json, "tips", tips);
        LogicUtil.jsonPut(json, "hintTitle", hintTitle);
        return json;
    }

    /**
     * "bankcardScan": the card holder's name the scanned card must match.
     */
    public static JSONObject getBankScanJson(String userName) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "userName", userName);
        return json;
    }

    /**
     * Only the two flags; no uuid or type keys are added.
     */
    public static JSONObject getSetPwdJson(boolean isNeedActivity, boolean isReset) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedActivity", isNeedActivity);
        LogicUtil.jsonPut(json, "isReset", isReset);
        return json;
    }

    public static JSONObject getSetPwdJson(boolean isNeedActivity, boolean isReset, String uuid, int type) {
        // For example, AddCardMustSetPwdPresenter passes (true, false, null, 2), which gives
        // isNeedActivity true, isReset false, a null uuid and type 2.
        JSONObject json = getSetPwdJson(isNeedActivity, isReset);
        LogicUtil.jsonPut(json, "uuid", uuid);
        LogicUtil.jsonPut(json, "type", type);
        return json;
    }

    /**
     * "rsa": the certificate business (ManageRSAController's businessType), with the challenge and the
     * pay method it is for.
     */
    public static JSONObject getRsaJson(int businessType, String challengeType, String payMethod, CustomerDataBus bus) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "businessType", businessType);
        LogicUtil.jsonPut(json, "challengeType", challengeType);
        LogicUtil.jsonPut(json, "payMethod", payMethod);
        // customDataBus is added only for a non-null bus, as in getRiskJson.
        if (bus != null) {
            LogicUtil.jsonPut(json, "customDataBus", bus);
        }
        return json;
    }

    /**
     * "finger" opening fingerprint pay at once (FingerController.OPEN_DIRECT) for the scene.
     */
    public static JSONObject getFingerOpenDirectly(String openScene) {
        // isCanSet is fixed to true and uuid to null; openScene is added on top.
        JSONObject json = getFingerJson(5, true, null);
        LogicUtil.jsonPut(json, "openScene", openScene);
        return json;
    }

    /**
     * The account id and password are put as given; nothing here encodes them.
     */
    public static JSONObject getUrsVerifyPwdJson(String accountId, String pwd) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "accountId", accountId);
        LogicUtil.jsonPut(json, "pwd", pwd);
        return json;
    }
}
