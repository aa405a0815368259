/*
 * Runs the add-card screen that works without typing a card number. It parses the supported bank
 * list from the fragment's arguments, keeps the card the user picked, and on confirm either shows
 * a dialog for an unsupported card or asks the server for the bank form and opens it in a web
 * view. When that query fails and a face challenge appears for a user whose identity is not yet
 * confirmed, it routes to the face controller, keeps the returned verify id as livenessId, and
 * calls next() again so the new bank-form request carries that id. The response from the last
 * failure is kept in a field, so a later risk block can retry verification with its backup
 * challenge. Helper methods build the tracking JSON that updateRiskParam attaches to risk
 * requests.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SimplifiedVerifyInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.OnlyAddCardDataCollectBiz;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_card.ui.CardBankWebViewActivity;
import com.netease.epay.sdk.biz.BindCardPayDataCollectBiz;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类封装了卡添加流程的公共操作
 *
 */
public class CardBankDetailPresenter {
    /**
     * Sent as payMethod in the tracking payloads built here: the normal-bind enter event, the
     * real-name event and every object passed through configCommInfo.
     */
    public static final String PAY_METHOD = "newQuick";
    /**
     * Sent as cardBindType in the face route request, the real-name payload and every object
     * passed through configCommInfo.
     */
    public static final String CARD_BIND_TYPE = "noCardBind";
    /**
     * Fragment that shows this screen; it supplies the arguments, string resources, dialogs and
     * trackData calls.
     */
    protected CardBankDetailFragment host;
    /**
     * Parsed in initArguments; it stays null until then, and changeCard, getHelpAddress and
     * getCurrentSignAgreementInfos all check for null before using it.
     */
    protected SupportAddBank bank;
    /**
     * Current selection, set through setSelectedCard; next() does nothing while it is null.
     */
    public SupportBankCard card;
    protected String supportBanksJson;
    /**
     * Filled by cacheFaceVerifyId after each face route; queryBankForm adds it to the request only
     * when it is non-empty.
     */
    protected String livenessId;//人脸活体id
    /**
     * Set by initRealNameInfo and copied into the face route request in goRealName.
     */
    private String certNo;
    private String trueName;
    protected SdkActivity actv;
    /**
     * Last failure seen by parseFailureBySelf, reused by onRiskBlock to retry verification with
     * the backup challenge.
     */
    private NewBaseResponse response;
    /**
     * Built with both the fragment and this presenter; hostResume hands off to it.
     */
    AddCardOpenLogic openLogic;

    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
        // The activity is read once, here, and cast to SdkActivity; if the fragment has no
        // activity yet, actv stays null for the life of the presenter.
        this.actv = (SdkActivity) host.getActivity();
        openLogic = new AddCardOpenLogic(host, this);
    }

    public void initArguments() {
        Bundle bundle = host.getArguments();
        if (bundle != null) {
            supportBanksJson = bundle.getString("addcard_support_banks");
            // Gson returns null for a null string, so bank can still be null when the argument key
            // is missing.
            bank = SdkGson.getGson().fromJson(supportBanksJson, SupportAddBank.class);
            host.updataCardChooseLayout(bank);
        }
    }

    /**
     * Returns null when no bank list has been parsed.
     */
    public String getHelpAddress() {
        if (bank != null)
            return bank.helpAddress;
        return null;
    }

    //换卡
    public void changeCard() {
        if (bank == null) {
            return;
        }
        // When the bank has no further card to offer, the unsupported-card dialog for the current
        // card is shown instead.
        SupportBankCard nextCard = bank.getNextCard();
        if (nextCard != null) {
            host.updateShowCard(nextCard);
        } else {
            showAddCard1Fragment(card);
        }
    }

    //用户点击添加银行卡
    public void doneClick() {
        // Goes through next(), the same method that runs again after a successful face
        // verification.
        next();
    }

    /**
     * 跳转到添加银行卡一级页面
     */
    public void jumpToAddCard1(String eventResult) {
    }

    /**
     * Needs a selected card; a card without gate-sign support gets the unsupported dialog and
     * never reaches the server.
     */
    protected void next() {
        if (card == null) {
            return;
        }
        // A card without gate sign support cannot use the bank form, so the unsupported-card
        // dialog is shown for the selected card.
        if (!card.supportGateSign) {
            showAddCard1Fragment(card);
        } else {
            go2BankForm();
        }
    }

    public void initRealNameInfo(String certNo, String trueName) {
        this.certNo = certNo;
        this.trueName = trueName;
    }

    /**
     * Reads the global BaseData identity; a null identityInfo counts as not identified.
     */
    public boolean isIdentified() {
        return BaseData.identityInfo != null
                && BaseData.identityInfo.identified;
    }

    /**
     * Builds the face route request for the "risk" flow with the scene, the real-name fields,
     * bankId (only when known) and the bind type. trackDataInfo runs right after the route call,
     * so the event is sent when verification starts, not when it ends.
     */
    protected void goRealName(String sceneType) {
        //實名认证跳转
        JSONObject json = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(json, "sceneType", sceneType);
        LogicUtil.jsonPut(json, "certNo", certNo);
        LogicUtil.jsonPut(json, "trueName", trueName);
        if (card != null && card.bankId != null) {
            LogicUtil.jsonPut(json, "bankId", card.bankId);
        }
        LogicUtil.jsonPut(json, "cardBindType", CARD_BIND_TYPE);
        ControllerRouter.route("face", actv, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The verify id is cached before success is checked, so livenessId is updated on
                // failure too whenever otherParams is present.
                cacheFaceVerifyId(result);
                if (result.isSuccess) {
                    // On success next() runs again; go2BankForm then sends the bank-form query
                    // with livenessId set.
                    next();
                } else if (TextUtils.equals(result.code, "FC0000") && "unverified_identityInParam".equals(sceneType)) {
                    showFaceRetainDialog();
                }
            }
        });
        trackDataInfo();
    }

    /**
     * Offers to retry face verification or to switch to entering a card number; showing the dialog
     * and each button press are tracked through trackFaceRetainDialogData.
     */
    private void showFaceRetainDialog() {
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getTitle() {
                return "人脸验证遇到问题？";
            }

            @Override
            public String getMsg() {
                return "免输卡号添加需要人脸验证，若暂时无法完成，可选择输入卡号添加。";
            }

            @Override
            public String getLeft() {
                return "重新验证";
            }

            @Override
            public String getRight() {
                return "输入卡号添加";
            }

            @Override
            public void leftClick() {
                super.leftClick();
                trackFaceRetainDialogData(FaceRetainDialogSource.LEFT_CLICK);
            }

            @Override
            public void rightClick() {
                // Closes the dialog through the host before leaving for the card-number page,
                // passing the same event result that the tracking uses.
                host.onDialogBackPressed();
                jumpToAddCard1("cancelFaceDetectPop");
                trackFaceRetainDialogData(FaceRetainDialogSource.RIGHT_CLICK);
            }

        }), "addCardFaceWarning", actv);
        // The ENTER event is sent once, when the dialog is shown, not when a button is pressed.
        trackFaceRetainDialogData(FaceRetainDialogSource.ENTER);
    }

    /**
     * Dialog shown when the selected card cannot be added this way; it does nothing for a null
     * card.
     */
    private void showAddCard1Fragment(SupportBankCard card) {
        if (card == null) {
            return;
        }
        TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            public String getMsg() {
                String bankName = card.bankName;
                String cardType = card.getBankTypeName();
                String changeCardType = card.getChangeCardType();
                // The first format argument joins the bank name and card type name with no
                // separator, for example "B" and "T" become "BT"; the second argument is the card
                // type to switch to.
                return host.getString(R.string.epaysdk_onekey_addcard_unsupport_tip,
                        bankName + cardType, changeCardType);
            }

            public String getRight() {
                return host.getString(R.string.epaysdk_onekey_addcard_num_tip);
            }

            // The left button only records the quit click; it has no other effect here.
            public void leftClick() {
                host.trackData("changePop", "quitButton", "click");
            }

            @Override
            public void rightClick() {
                // Unlike the face retain dialog, this path passes a null event result to
                // jumpToAddCard1.
                host.trackData("changePop", "changeButton", "click");
                host.onDialogBackPressed();
                jumpToAddCard1(null);
            }
        }).show(host.getFragmentManager(), "addCardWarning");
    }

    /**
     * Starts from getJsonForCard, then adds livenessId only when non-empty, plus the query type
     * and the selected card's bankId, so card must be set before this is called.
     */
    public <T> void queryBankForm(String queryType, INetCallback<T> callback) {
        JSONObject jsonForNetwork = getJsonForCard();
        if (!TextUtils.isEmpty(livenessId)) {
            LogicUtil.jsonPut(jsonForNetwork, "livenessId", livenessId);
        }
        LogicUtil.jsonPut(jsonForNetwork, "queryType", queryType);
        LogicUtil.jsonPut(jsonForNetwork, "bankId", card.bankId);
        HttpClient.startRequest("query_bank_form.htm", jsonForNetwork, false, actv, callback);
    }

    public void go2BankForm() {
        // Asks for the bank form; success opens it, and failures go through alert codes, the face
        // check, the security dialog or default handling.
        queryBankForm("BANK_FORM", new AbsNetCallback<QueryBankFormInfo>() {
            @Override
            public void success(FragmentActivity fragmentHost, QueryBankFormInfo info) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                // clientRequestId belongs to the callback and ties the tracking event to this
                // request.
                map.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", map);

                // Opens the returned form in CardBankWebViewActivity with the bank name and help
                // address; an empty result is only reported through ExceptionUtil.uploadSentry and
                // shows nothing to the user.
                if (info != null && info.bankForm != null) {
                    CardBankWebViewActivity.launch(host.getActivity(), null, info.bankForm, true, bank.bankName, true, getHelpAddress(), false);
                } else {
                    ExceptionUtil.uploadSentry("EP1501_P", "一键绑卡获取银行表单为空");
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The response is saved before any branch runs, so onRiskBlock can fall back on it
                // later.
                CardBankDetailPresenter.this.response = response;
                // Codes in ErrorConstant.alertErrorList are shown by the host; returning true
                // marks the failure as handled here.
                if (ErrorConstant.alertErrorList.contains(response.retcode)) {
                    host.showErrorAlert(response.retcode, response.retdesc);
                    return true;
                }
                // needFaceVerify returns true only when it started the face route; false lets the
                // callback's own failure handling go on.
                return needFaceVerify(response);

            }

            @Override
            public void onUnhandledFail(FragmentActivity fragmentHost, NewBaseResponse response) {
                // Code 050023 opens the host's security dialog and skips both default handling and
                // FAILED tracking.
                if ("050023".equals(response.retcode)) {
                    host.showSecurityDialog(response.retdesc);
                } else {
                    // Every other unhandled failure gets the default handling first, then a FAILED
                    // result event with errorSource "after" and the server's code and message.
                    super.onUnhandledFail(fragmentHost, response);
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "FAILED");
                    map.put("errorSource", "after");
                    map.put("errorCode", response.retcode);
                    map.put("errorMsg", response.retdesc);
                    map.put("frid", clientRequestId);
                    host.trackData(null, "bankPage", "callResult", map);
                }
            }

            @Override
            public void onRiskBlock(FragmentActivity fragmentHost, NewBaseResponse response) {
                // After the default risk-block handling, it acts only for retcode 050002 whose
                // internalObj is a JSONObject carrying origin_error_code FC1301, and only if an
                // earlier failure was saved.
                super.onRiskBlock(fragmentHost, response);
                if (response == null || !TextUtils.equals(response.retcode, "050002")) {
                    return;
                }
                Object internalObj = response.internalObj;
                if (!(internalObj instanceof JSONObject)) {
                    return;
                }
                String originalErrorCode = ((JSONObject) internalObj).optString("origin_error_code");
                //如果有备用风控，切换到备用风控
                if (TextUtils.equals(originalErrorCode, "FC1301")
                        && CardBankDetailPresenter.this.response != null) {
                    NewBaseResponse needFaceVerifyResponse = CardBankDetailPresenter.this.response;
                    // If the saved response has a backup verify item, it replaces that response's
                    // riskType, so needFaceVerify checks the backup challenge. For example, a
                    // saved 050003 response whose backup item has a faceType other than "auditing"
                    // starts the face route for an unidentified user.
                    RiskChallengeType backupVerifyItem = needFaceVerifyResponse.riskType != null
                            && needFaceVerifyResponse.riskType.simplifiedVerifyInfo != null ? needFaceVerifyResponse.riskType.simplifiedVerifyInfo.backupVerifyItem : null;
                    if (backupVerifyItem != null) {
                        needFaceVerifyResponse.riskType = backupVerifyItem;
                    }
                    needFaceVerify(needFaceVerifyResponse);
                }
            }

            // Passes risk parameters to the presenter's updateRiskParam so they get the
            // riskTrackEventData block.
            public JSONObject updateRiskParam(FragmentActivity fragmentHost, JSONObject json) {
                return CardBankDetailPresenter.this.updateRiskParam(fragmentHost, json);
            }
        });
    }

    public void hostResume() {
        openLogic.hostResume();
    }

    /**
     * Also stored in the static SupportAddBank.payCard, so the choice can be seen outside this
     * presenter.
     */
    public void setSelectedCard(SupportBankCard selectCard) {
        this.card = selectCard;
        SupportAddBank.payCard = selectCard;
    }

    /**
     * Base body of each bank-form request; it holds only the biz type before queryBankForm adds
     * its fields.
     */
    public JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }

    /**
     * Sends the normal-bind input enter event with the given bind type; it returns early when the
     * host is null or detached, because the OCR check needs its activity.
     */
    public void trackEnterNormalBinBiz(final String cardBindType) {
        if (host == null || host.getActivity() == null) {
            return;
        }
        OnlyAddCardDataCollectBiz dataCollJsonCardBiz = new OnlyAddCardDataCollectBiz("ENTER_NORMAL_BIND_CARD_INPUT", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "payMethod", PAY_METHOD);
                LogicUtil.jsonPut(jsonObject, "cardBindType", cardBindType);

                JSONObject object = new JSONObject();
                LogicUtil.jsonPut(object, "isShow", AddCardUtils.isOcrEnable(host.getActivity()) ? "Y" : "N");
                LogicUtil.jsonPut(object, "channel", "tencentCloud");
                // bankOcrInfo is stored as a JSON string, not as a nested object; isShow is "Y" or
                // "N" depending on AddCardUtils.isOcrEnable.
                LogicUtil.jsonPut(jsonObject, "bankOcrInfo", object.toString());
                return jsonObject;
            }
        });
        dataCollJsonCardBiz.execute(host.getActivity());
    }


    /**
     * Sends the same event name as enterRiskTrack, but with the fixed face-recognition payload
     * from getRealNameJsonObject.
     */
    public void trackDataInfo() {
        BindCardPayDataCollectBiz dataCollectBiz = new BindCardPayDataCollectBiz("ENTER_NEW_QUICK_VERIFY", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return getRealNameJsonObject();
            }
        });
        dataCollectBiz.execute(actv);
    }

    /**
     * All sources share the event result "cancelFaceDetectPop". ENTER sends event "enter" with a
     * null property; LEFT_CLICK sends property "back" and RIGHT_CLICK sends property
     * "enterCardNo", both with event "click". The default branch is not reached by the three
     * constants.
     */
    public void trackFaceRetainDialogData(FaceRetainDialogSource source) {
        String property;
        String event;
        String eventResult;
        switch (source) {
            case ENTER:
                property = null;
                event = "enter";
                eventResult = "cancelFaceDetectPop";
                break;
            case LEFT_CLICK:
                property = "back";
                event = "click";
                eventResult = "cancelFaceDetectPop";
                break;
            case RIGHT_CLICK:
                property = "enterCardNo";
                event = "click";
                eventResult = "cancelFaceDetectPop";
                break;
            default:
                property = "";
                event = "";
                eventResult = "cancelFaceDetectPop";
                break;
        }
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyBegin", eventResult, property, event, new HashMap<>());
    }

    public enum FaceRetainDialogSource {
        ENTER,
        LEFT_CLICK,
        RIGHT_CLICK,
    }

    /**
     * Fixed face-recognition payload; bankId is added only when a card with a bankId is selected.
     */
    private JSONObject getRealNameJsonObject() {
        JSONObject jsonDataObject = new JSONObject();
        LogicUtil.jsonPut(jsonDataObject, "systemReturnVerifyName", "FACE_RECOGNITION");
        LogicUtil.jsonPut(jsonDataObject, "verifiedItems", "FACE_RECOGNITION");
        LogicUtil.jsonPut(jsonDataObject, "cardBindType", CARD_BIND_TYPE);
        LogicUtil.jsonPut(jsonDataObject, "payMethod", PAY_METHOD);
        if (card != null && card.bankId != null) {
            LogicUtil.jsonPut(jsonDataObject, "bankId", card.bankId);
        }
        return jsonDataObject;
    }

    /**
     * A faceType with this value does not count as a face challenge in containRiskFace.
     */
    public static final String RISK_FACE_AUDITING = "auditing";

    //添加必需信息
    private static void configCommInfo(JSONObject jsonObject, String bankId) {
        //bankId 如果为空，则传""
        LogicUtil.jsonPut(jsonObject, "bankId", bankId);
        //卡绑定类型
        LogicUtil.jsonPut(jsonObject, "cardBindType", CARD_BIND_TYPE);
        //支付方式
        LogicUtil.jsonPut(jsonObject, "payMethod", PAY_METHOD);
    }

    //处理enterInfo
    private static JSONObject getEnterInfo(JSONObject jsonObject) {
        // verifiedItems is always SHORT_PAY_PASSWORD. The system name is MOBILE_LOCAL when
        // mobileLocal is present and SHORT_PAY_PASSWORD otherwise. switchVerifyName becomes
        // FACE_RECOGNITION when the switch item has a faceType or the response allows switching to
        // face detection.
        JSONObject enterInfo = new JSONObject();
        LogicUtil.jsonPut(enterInfo, "verifiedItems", "SHORT_PAY_PASSWORD");
        // The response is read from the request JSON's "response" entry; when it is absent, only
        // verifiedItems is set.
        NewBaseResponse response = (NewBaseResponse) jsonObject.opt("response");
        if (response != null && response.riskType != null) {
            // 系统返回验证方式名称
            if (response.riskType.mobileLocal != null) {
                LogicUtil.jsonPut(enterInfo, "systemReturnVerifyName", "MOBILE_LOCAL");
            } else {
                LogicUtil.jsonPut(enterInfo, "systemReturnVerifyName", "SHORT_PAY_PASSWORD");
            }
            //切换验证方式
            SimplifiedVerifyInfo simplifiedVerifyInfo = response.riskType.simplifiedVerifyInfo;
            if (simplifiedVerifyInfo != null) {
                RiskChallengeType item = simplifiedVerifyInfo.switchVerifyItem;
                if (item != null && item.faceType != null) {
                    LogicUtil.jsonPut(enterInfo, "switchVerifyName", "FACE_RECOGNITION");
                }
            }
            if (response.allowSwitchVerifyItem2FaceDetect) {
                LogicUtil.jsonPut(enterInfo, "switchVerifyName", "FACE_RECOGNITION");
            }
        }
        return enterInfo;
    }

    //处理faceInfo
    private static JSONObject getFaceClickInfo(JSONObject jsonObject) {
        // verifiedItems is fixed to FACE_RECOGNITION and both switch and origin names to
        // SHORT_PAY_PASSWORD; only the system name depends on the response.
        JSONObject faceInfo = new JSONObject();
        NewBaseResponse response = (NewBaseResponse) jsonObject.opt("response");
        if (response != null && response.riskType != null) {
            // 系统返回验证方式名称
            if (response.riskType.mobileLocal != null) {
                LogicUtil.jsonPut(faceInfo, "systemReturnVerifyName", "MOBILE_LOCAL");
            } else {
                LogicUtil.jsonPut(faceInfo, "systemReturnVerifyName", "SHORT_PAY_PASSWORD");
            }
        }
        LogicUtil.jsonPut(faceInfo, "verifiedItems", "FACE_RECOGNITION");
        LogicUtil.jsonPut(faceInfo, "switchVerifyName", "SHORT_PAY_PASSWORD");
        LogicUtil.jsonPut(faceInfo, "originVerifyName", "SHORT_PAY_PASSWORD");
        return faceInfo;
    }

    //处理directFaceInfo
    private static JSONObject getDirectFaceInfo(JSONObject jsonObject) {
        // The system name is MOBILE_LOCAL when mobileLocal is present, otherwise FACE_RECOGNITION;
        // verifiedItems is always FACE_RECOGNITION.
        JSONObject faceInfo = new JSONObject();
        NewBaseResponse response = (NewBaseResponse) jsonObject.opt("response");
        if (response != null && response.riskType != null) {
            // 系统返回验证方式名称
            if (response.riskType.mobileLocal != null) {
                LogicUtil.jsonPut(faceInfo, "systemReturnVerifyName", "MOBILE_LOCAL");
            } else {
                LogicUtil.jsonPut(faceInfo, "systemReturnVerifyName", "FACE_RECOGNITION");
            }

        }
        LogicUtil.jsonPut(faceInfo, "verifiedItems", "FACE_RECOGNITION");
        return faceInfo;
    }

    //处理biometricsInfo
    private static JSONObject getBiometricsInfo(JSONObject jsonObject) {
        // The system name falls back to BIOMETRICS. A switch item with a faceType sets
        // switchVerifyName to SHORT_PAY_PASSWORD, not to face.
        JSONObject biometricsInfo = new JSONObject();
        NewBaseResponse response = (NewBaseResponse) jsonObject.opt("response");
        if (response != null && response.riskType != null) {
            // 系统返回验证方式名称
            if (response.riskType.mobileLocal != null) {
                LogicUtil.jsonPut(biometricsInfo, "systemReturnVerifyName", "MOBILE_LOCAL");
            } else {
                LogicUtil.jsonPut(biometricsInfo, "systemReturnVerifyName", "BIOMETRICS");
            }
            //切换验证方式...
            SimplifiedVerifyInfo simplifiedVerifyInfo = response.riskType.simplifiedVerifyInfo;
            if (simplifiedVerifyInfo != null) {
                RiskChallengeType item = simplifiedVerifyInfo.switchVerifyItem;
                if (item != null && item.faceType != null) {
                    LogicUtil.jsonPut(biometricsInfo, "switchVerifyName", "SHORT_PAY_PASSWORD");
                }
            }
        }
        LogicUtil.jsonPut(biometricsInfo, "verifiedItems", "BIOMETRICS");
        return biometricsInfo;
    }

    /**
     * True only for retcode 050003 with a non-null faceType other than "auditing"; for example,
     * faceType "auditing" gives false, and so does any other retcode.
     */
    public boolean containRiskFace(NewBaseResponse response) {
        // 判断是否出现人脸校验
        if (TextUtils.equals(response.retcode, "050003")) {
            String faceType = response.riskType.faceType;
            return faceType != null && !TextUtils.equals(RISK_FACE_AUDITING, faceType);
        }
        return false;
    }


    /**
     * optString gives an empty string when verifyId is missing, which makes queryBankForm leave
     * livenessId out.
     */
    protected void cacheFaceVerifyId(ControllerResult result) {
        if (result.otherParams != null)
            livenessId = result.otherParams.optString("verifyId");
    }

    /**
     * Builds four tracking objects from the same request, adds bankId, bind type and pay method to
     * each, wraps them in riskTrackEventData with those common fields again, and returns the same
     * JSON after changing it. A selected card is required; an empty bankId is sent as "".
     */
    public JSONObject updateRiskParam(FragmentActivity fragmentHost, JSONObject jsonObject) {

        String bankId = TextUtils.isEmpty(card.bankId) ? "" : card.bankId;

        JSONObject biometricsJsonObject = getBiometricsInfo(jsonObject);
        configCommInfo(biometricsJsonObject, bankId);

        JSONObject enterInfoJsonObject = getEnterInfo(jsonObject);
        configCommInfo(enterInfoJsonObject, bankId);

        JSONObject faceClickInfoJsonObject = getFaceClickInfo(jsonObject);
        configCommInfo(faceClickInfoJsonObject, bankId);

        JSONObject directFaceInfoJsonObject = getDirectFaceInfo(jsonObject);
        configCommInfo(directFaceInfoJsonObject, bankId);

        JSONObject riskTrackEventDataJsonObject = new JSONObject();
        LogicUtil.jsonPut(riskTrackEventDataJsonObject, "enterInfo", enterInfoJsonObject);
        LogicUtil.jsonPut(riskTrackEventDataJsonObject, "faceClickInfo", faceClickInfoJsonObject);
        LogicUtil.jsonPut(riskTrackEventDataJsonObject, "directFaceInfo", directFaceInfoJsonObject);
        LogicUtil.jsonPut(riskTrackEventDataJsonObject, "biometricsInfo", biometricsJsonObject);
        configCommInfo(riskTrackEventDataJsonObject, bankId);
        LogicUtil.jsonPut(jsonObject, "riskTrackEventData", riskTrackEventDataJsonObject);
        return jsonObject;
    }

    //获取银行卡的协议信息 优先支持卡签约
    public ArrayList<SignAgreementInfo> getCurrentSignAgreementInfos() {
        // The bank's list is copied, so inserting the card's agreement does not change
        // bank.showAgreementInfo. The card agreement goes first; for example, bank [A, B] and card
        // agreement C give [C, A, B].
        ArrayList<SignAgreementInfo> signAgreementInfos;
        if (bank == null || bank.showAgreementInfo == null) {
            signAgreementInfos = new ArrayList<>();
        } else {
            signAgreementInfos = new ArrayList<>(bank.showAgreementInfo);
        }
        if (card != null) {
            // 如果该卡有卡签协议 走卡签协议
            SignAgreementInfo crencitCardAgreementInfo = card.agreementInfo;
            if (crencitCardAgreementInfo != null) {
                signAgreementInfos.add(0, crencitCardAgreementInfo);
            }
        }
        return signAgreementInfos;
    }

    /**
     * Starts face verification only for a user who is not identified and faces a real face
     * challenge; every other case is tracked as a risk enter and returns false.
     */
    public boolean needFaceVerify(NewBaseResponse response) {
        // 判断是否出现人脸校验
        if (!isIdentified() && containRiskFace(response)) {
            goRealName("unverified_identityInParam");
            return true;
        } else {
            enterRiskTrack(response);
            return false;
        }
    }

    /**
     * Uses the same event name as trackDataInfo, but builds its payload from the server's risk
     * challenge.
     */
    public void enterRiskTrack(final NewBaseResponse response) {
        BindCardPayDataCollectBiz dataCollectBiz = new BindCardPayDataCollectBiz("ENTER_NEW_QUICK_VERIFY", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return getEnterRiskJsonObject(response);
            }
        });
        dataCollectBiz.execute(actv);
    }

    /**
     * With simplifiedVerify set, both names become MOBILE_LOCAL; otherwise the backup item picks
     * the name in the order face, fingerprint, short password. The switch item uses the same
     * order, and the object stays empty when there is no simplifiedVerifyInfo.
     */
    private JSONObject getEnterRiskJsonObject(NewBaseResponse response) {
        JSONObject jsonDataObject = new JSONObject();
        if (response != null && response.riskType != null && response.riskType.simplifiedVerifyInfo != null) {
            SimplifiedVerifyInfo simplifiedVerifyInfo = response.riskType.simplifiedVerifyInfo;
            if (simplifiedVerifyInfo.simplifiedVerify) {
                LogicUtil.jsonPut(jsonDataObject, "systemReturnVerifyName", "MOBILE_LOCAL");
                LogicUtil.jsonPut(jsonDataObject, "verifiedItems", "MOBILE_LOCAL");
            } else {
                //备用验证方式
                RiskChallengeType backupVerifyItem = simplifiedVerifyInfo.backupVerifyItem;
                if (backupVerifyItem != null) {
                    if (backupVerifyItem.faceType != null) {
                        LogicUtil.jsonPut(jsonDataObject, "systemReturnVerifyName", "FACE_RECOGNITION");
                        LogicUtil.jsonPut(jsonDataObject, "verifiedItems", "FACE_RECOGNITION");
                    } else if (backupVerifyItem.fingerPrint != null) {
                        LogicUtil.jsonPut(jsonDataObject, "systemReturnVerifyName", "BIOMETRICS");
                        LogicUtil.jsonPut(jsonDataObject, "verifiedItems", "BIOMETRICS");
                    } else if (backupVerifyItem.shortPwd != null) {
                        LogicUtil.jsonPut(jsonDataObject, "systemReturnVerifyName", "SHORT_PAY_PASSWORD");
                        LogicUtil.jsonPut(jsonDataObject, "verifiedItems", "SHORT_PAY_PASSWORD");
                    }
                }
            }
            //切换验证方式
            RiskChallengeType item = simplifiedVerifyInfo.switchVerifyItem;
            if (item != null) {
                if (item.faceType != null) {
                    LogicUtil.jsonPut(jsonDataObject, "switchVerifyName", "FACE_RECOGNITION");
                } else if (item.fingerPrint != null) {
                    LogicUtil.jsonPut(jsonDataObject, "switchVerifyName", "BIOMETRICS");
                } else if (item.shortPwd != null) {
                    LogicUtil.jsonPut(jsonDataObject, "switchVerifyName", "SHORT_PAY_PASSWORD");
                }
            }
        }
        return jsonDataObject;
    }
}
