/*
 * Drives a risk-control challenge raised by an intercepted server response. The constructor
 * unpacks the response, the intercepted request parameters and the tracking payloads. start saves
 * the business subtype and then calls checkRisk. checkRisk walks the challenge type in a fixed
 * priority order and either launches a web or face flow directly, runs a one-pass phone check
 * first, or picks a verification fragment that is shown once RiskActivity reports itself through
 * onActivityCreated. Outcomes reported back to the controller end in deal, which closes the
 * activity, maps the result code, returns it to the caller callback or exits the SDK, and restores
 * the saved subtype.
 */
package com.netease.epay.sdk.risk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.General;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.model.RiskVerify;
import com.netease.epay.sdk.base.model.SimplifiedVerifyInfo;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.biz.BindCardPayDataCollectBiz;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.biz.VerifyTrackEventBiz;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.hybrid.RiskConfirmHandler;
import com.netease.epay.sdk.risk.net.AdapterPayMethodVerifyParams;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskCardFragment;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;
import com.netease.epay.sdk.risk.ui.RiskGeneralFragment;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;
import com.netease.epay.sdk.risk.ui.RiskTipsFragment;
import com.netease.epay.sdk.risk.ui.RiskUrsLoginPwdFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskController extends BaseController {
    /**
     * Intercepted server response. checkRisk reads its retcode and riskType, and deal reads
     * riskFromVerify and allowSwitchVerifyItem2FaceDetect from it.
     */
    public NewBaseResponse response;
    /**
     * Parameters of the intercepted request. In base-verify mode they supply the mobile shown by
     * the SMS and voice challenges, they are rewritten from fingerprint to password on fallback,
     * and they back up missing tracking fields.
     */
    public JSONObject interceptedParams;
    /**
     * Tracking payload shared by the track helpers. The switch-convert methods modify it in place,
     * so later events see the replaced verifyItems and switchVerifyName.
     */
    public JSONObject riskTrackEventData;
    /**
     * Extra tracking data copied into face requests by startFace and merged by
     * buildRiskVerifyDataCollectInfo.
     */
    public JSONObject riskVerifyDataCollectInfo;
    /**
     * Payload for the VERIFY event sent by handleRiskFaceErrorScene; when it is null, face
     * failures are not tracked.
     */
    public JSONObject riskFaceVerifyTrack;
    /**
     * 在风控中转承接页和风控特殊场景下切换到人脸时置为true，标识处于切换的过程中
     */
    private boolean switchToFaceFromTitleBar = false;
    /**
     * Parsed from bus.extraJsonData. Once the constructor has found "response", every path there
     * assigns at least an empty object. Keys read: risk_biz_type, accountId, encryptMobile,
     * displayAccountId and uuid.
     */
    private JSONObject riskBizData;
    /**
     * Copied from the challenge type only in the riskVerify and riskNotice branches of checkRisk;
     * other branches leave its previous value.
     */
    public boolean fromBaseVerify;
    /**
     * 一键支付校验是否失败
     */
    private boolean isOnePassFailed;
    /**
     * Set by onActivityCreated. deal finishes it, and trackDataInfo and
     * bindCardTrackBioFailedDataInfo run their events on it.
     */
    private RiskActivity actv;
    /**
     * Read from the "uuid" key of riskBizData; an empty string when the key is absent.
     */
    private String uuid;
    //延迟处理（根据界面展示与否）
    interface ITodoCallback {
        /**
         * Receives the RiskActivity once it exists, so work that needs a host activity can run
         * then.
         */
        void todo(RiskActivity activity);
    }

    /**
     * Deferred action for the next onActivityCreated. checkRisk stores one that shows the chosen
     * fragment, and startFace stores one that routes to face and finishes the activity. Each
     * assignment replaces the previous one.
     */
    private ITodoCallback todoCallback;

    /**
     * Set to "BIND_BANK_CARD" by start when the launching context is an IAddCardPage; otherwise it
     * stays null.
     */
    public String scene;// 标识是 风控发生的场景，是否是从绑卡支付流程过来的

    /**
     * Kept from the challenge type so that onePassAllowSwitchVerifyItem2FaceDetect can consult its
     * switchVerifyItem after checkRisk returns.
     */
    private SimplifiedVerifyInfo simplifiedVerifyInfo;

    @SuppressWarnings("unused")
    @Keep
    public RiskController(JSONObject intentData, ControllerCallback controllerCallback) throws JSONException {
        super(intentData, controllerCallback);
        // Without "response" the other fields stay null and only the EP0308 report is sent.
        if (intentData.has("response")) {
            response = (NewBaseResponse) intentData.get("response");
            // Uses get rather than opt, so a missing "interceptedParams" key throws JSONException
            // out of the constructor. The three tracking objects below are optional by contrast.
            interceptedParams = (JSONObject) intentData.get("interceptedParams");
            riskTrackEventData = intentData.optJSONObject("riskTrackEventData");
            riskVerifyDataCollectInfo = intentData.optJSONObject("riskVerifyDataCollectInfo");
            riskFaceVerifyTrack = intentData.optJSONObject("riskFaceVerifyTrack");
            try {
                // bus comes from BaseController. A null bus or empty extraJsonData gives an empty
                // riskBizData. Malformed JSON is caught below, falls back to an empty object and
                // reports EP0309, so the getters can call optString without a null check.
                if (bus != null && !TextUtils.isEmpty(bus.extraJsonData)) {
                    riskBizData = new JSONObject(bus.extraJsonData);
                } else {
                    riskBizData = new JSONObject();
                }
                uuid = riskBizData.optString("uuid");
            } catch (Exception e) {
                riskBizData = new JSONObject();
                ExceptionUtil.uploadSentry("EP0309");
            }
        } else {
            ExceptionUtil.uploadSentry("EP0308");
        }
    }

    @Override
    @Keep
    public void start(final Context context) {
        super.start(context);
        // Must run before checkRisk: it saves the current BaseData.subBizType into backupBizType,
        // which deal restores both at its end and on its early return.
        setupSubBizType();
        checkRisk(context);
        // Assigned after checkRisk, so code that runs synchronously inside this first checkRisk
        // still sees scene as null.
        if (context instanceof IAddCardPage){
            scene = "BIND_BANK_CARD";
        }
    }

    private void setupSubBizType() {
        backupBizType = BaseData.subBizType;
        BaseData.subBizType = "risk";
    }

    public void onActivityCreated(RiskActivity activity) {
        this.actv = activity;
        todoCallback.todo(activity);
    }

    private void fillEnterQuickVerifyInfo(JSONObject data) {
        // Values already in data win, and empty ones fall back to interceptedParams, where
        // switchVerifyName takes "verifyItem" and originVerifyName takes "switchVerifyItem".
        // Example: data has no names and interceptedParams has verifyItem "FACE" and
        // switchVerifyItem "SMS", so data gets switchVerifyName "FACE" and originVerifyName "SMS".
        String switchVerifyName = data.optString("switchVerifyName", "");
        String originVerifyName = data.optString("originVerifyName", "");
        if (interceptedParams != null) {
            if (TextUtils.isEmpty(switchVerifyName)) {
                switchVerifyName = interceptedParams.optString("verifyItem", "");
            }
            if (TextUtils.isEmpty(originVerifyName)) {
                originVerifyName = interceptedParams.optString("switchVerifyItem", "");
            }
        }
        // Every key is written even when no value was found, ending as an empty string.
        if (TextUtils.isEmpty(switchVerifyName)) {
            switchVerifyName = "";
        }
        LogicUtil.jsonPut(data,"switchVerifyName", switchVerifyName);
        if (TextUtils.isEmpty(originVerifyName)) {
            originVerifyName = "";
        }
        LogicUtil.jsonPut(data,"originVerifyName", originVerifyName);

        // verifiedItems follows the same rule, under the same key name in both objects.
        String verifiedItems = data.optString("verifiedItems", "");
        if (TextUtils.isEmpty(verifiedItems) && interceptedParams != null) {
            verifiedItems = interceptedParams.optString("verifiedItems", "");
        }
        if (TextUtils.isEmpty(verifiedItems)) {
            verifiedItems = "";
        }
        LogicUtil.jsonPut(data,"verifiedItems", verifiedItems);
    }

    /**
     * Asks the "cphone" controller to confirm the payment phone. Success ends the challenge
     * through deal with that result; failure marks isOnePassFailed and reruns checkRisk.
     */
    private void handleOnePassRisk(final Context context) {
        JSONObject fingerPrintData = new JSONObject();
        LogicUtil.jsonPut(fingerPrintData, "payMethod", "gateSign");
        // Kept when the config map is absent, the value cannot be parsed, or it parses to 0.
        int timeout = 2000;
        // 超时时间以秒为单位传递
        if (BaseData.frontConfigMap != null) {
            try {
                // The config value goes through the same division by 1000 below. Example: "5000"
                // gives 5, a missing config map keeps 2000 and gives 2, "abc" throws
                // NumberFormatException, is ignored and also gives 2, and "500" gives 0 through
                // integer division.
                int timeoutTmp = Integer.parseInt(BaseData.frontConfigMap.GATE_SIGN_SIM_CHECK_TIMEOUT);
                if (timeoutTmp != 0) {
                    timeout = timeoutTmp;
                }
            } catch (Exception e) {

            }
        }
        LogicUtil.jsonPut(fingerPrintData, "timeout", timeout / 1000);
        ControllerRouter.route("cphone", context, fingerPrintData, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // A null result counts as failure.
                if (result != null && result.isSuccess) {
                    BaseEvent event = new BaseEvent(result.code, result.msg);
                    deal(event);
                } else {
                    // 一键支付风控补作弊字段 originVerifyName mobile_local
                    isOnePassFailed = true;
                    // The flag must be set before rerunning checkRisk. Otherwise checkRisk would
                    // see simplifiedVerify again and start another one-pass check instead of
                    // switching to the backup verify item.
                    checkRisk(context);
                }
            }
        });
    }

    public void checkRisk(final Context context) {
        SdkFragment frag;
        // Retcode "050002" skips the challenge lookup and shows only the server message, whose
        // callback ends the flow through deal.
        if ("050002".equals(response.retcode)){
            frag = OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                @Override
                public void callback(String errorCode, String errorDesc) {
                    deal(new BaseEvent(errorCode,errorDesc));
                }
            });
        }else {
            // 打风控埋点
            trackAndModifyForSwitchVerify(context);
            // Runs after the switch-verify tracking above. A response without a challenge type
            // returns its own retcode and message through deal without opening RiskActivity.
            RiskChallengeType riskChallengeType = response.riskType;
            if (riskChallengeType == null) {
                deal(new BaseEvent(response.retcode, response.retdesc));
                return;
            }

            RiskVerify riskVerify;
            RiskNotice riskNotice;
            General general;
            String smsContent;
            String cardNo;
            // The first eight branches below test the original riskChallengeType. From pwd onward
            // they test runtimeChallengeType, which is the backup verify item after a failed
            // one-pass check. Only the first matching branch runs.
            RiskChallengeType runtimeChallengeType = riskChallengeType;
            SimplifiedVerifyInfo verifyInfo = riskChallengeType.simplifiedVerifyInfo;
            if (verifyInfo != null) {
                simplifiedVerifyInfo = verifyInfo;
                // The one-pass check is tried only on the first pass. After handleOnePassRisk
                // fails, isOnePassFailed is true and this block instead replaces
                // runtimeChallengeType with backupVerifyItem. That item may be null, which is why
                // the later branches test for null.
                if (simplifiedVerifyInfo.simplifiedVerify && !isOnePassFailed) {
                    handleOnePassRisk(context);
                    return;
                }
                if (isOnePassFailed) {
                    // 一键校验失败，切到mobile_local
                    runtimeChallengeType = simplifiedVerifyInfo.backupVerifyItem;
                }
            }

            if ((riskVerify = riskChallengeType.riskVerify) != null) {
                fromBaseVerify = riskChallengeType.fromBaseVerify;
                // 与riskNotice互斥
                Hybrid.addHandlerType("riskConfirm", RiskConfirmHandler.class);
                WebViewActivity.launch(context, riskVerify.riskVerifyFaceDetectUrl, ExitRiskAction.class.getCanonicalName());
                return;
            } else if ((riskNotice = riskChallengeType.riskNotice) != null) {
                fromBaseVerify = riskChallengeType.fromBaseVerify;
                // Cleared after reading, so any later checkRisk on the same response skips this
                // tip branch.
                riskChallengeType.riskNotice = null;
                frag = RiskTipsFragment.getInstance(riskNotice.riskNoticeToken, riskNotice.riskNoticeMsg);
            } else if ((general = riskChallengeType.general) != null) {
                frag = RiskGeneralFragment.getInstance(!general.hasSilentCheck, general.isAuthVerify, general.appActive);
            } else if ((smsContent = riskChallengeType.smsContent) != null) {
                // In base-verify mode, a non-empty mobile from the intercepted request replaces
                // the content shown by the SMS fragment; the voice branch below does the same.
                if (response.riskFromVerify && interceptedParams != null) {
                    String mobile = interceptedParams.optString("mobile");
                    if (!TextUtils.isEmpty(mobile)) {
                        smsContent = mobile;
                    }
                }
                frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "sms", smsContent);
            } else if (!TextUtils.isEmpty((cardNo = riskChallengeType.cardArray))) {
                ArrayList<String> cardList = new ArrayList<>();
                Collections.addAll(cardList, response.riskType.cardArray.split(";"));
                frag = RiskCardFragment.getInstance(cardList);
            } else if ((smsContent = response.riskType.ursSmsContent) != null) {
                frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "urs_mobile_sms", smsContent);
            } else if ((smsContent = response.riskType.voiceContent) != null) {
                if (response.riskFromVerify && interceptedParams != null) {
                    String mobile = interceptedParams.optString("mobile");
                    if (!TextUtils.isEmpty(mobile)) {
                        smsContent = mobile;
                    }
                }
                frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "sms_mobile_vvc", smsContent);
            } else if ((smsContent = response.riskType.voiceQPContent) != null) {
                // Unlike the SMS and voice branches, this one takes the intercepted mobile even
                // when it is empty.
                if (response.riskFromVerify && interceptedParams != null) {
                    smsContent = interceptedParams.optString("mobile");
                }
                frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "sms_qp_vvc", smsContent);
            } else if (runtimeChallengeType != null && runtimeChallengeType.pwd != null) {
                frag = RiskLongPwdFragment.newInstance();

            } else if (runtimeChallengeType != null && runtimeChallengeType.faceType != null) {
                // 打风控 face 埋点
                if (context instanceof FragmentActivity) {
                    // Sends the switch-verify track event again for the face case, under the same
                    // FragmentActivity and base-verify conditions.
                    trackAndModifyForSwitchVerify((FragmentActivity) context);
                }
                // 来自基础校验时直接进入人脸验证
                if (response != null && response.riskFromVerify) {
                    JSONObject data = ControllerJsonBuilder.getFaceJson("base_verify", null);
                    JSONObject riskData = buildRiskVerifyDataCollectInfo();
                    if (riskData != null) {
                        LogicUtil.jsonPut(data, "riskVerifyDataCollectInfo", riskData);
                    }
                    ControllerRouter.route("face", FrameworkActivityManager.getInstance().currentActivity(), data, new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            deal(new BaseEvent(result.code, result.msg));
                        }
                    });
                    return;
                }
                // 走未实名人脸
                if (isOnePassFailed && !isIdentified()) {
                    deal(new BaseEvent("FC1301", "本机校验失败，走未实名人脸"));
                    return;
                }

                // Any faceType except "auditing" starts face. "unverified" also passes quickPayId,
                // and any other value uses the plain risk face JSON.
                if (!"auditing".equals(response.riskType.faceType)) {
                    JSONObject faceData = null;
                    if ("unverified".equals(response.riskType.faceType)) { //加验证
                        faceData = ControllerJsonBuilder.getFaceJson("risk", null, response.quickPayId, "unverified");
                    } else {// 需要重新人脸认证 | 普通人脸验证
                        faceData = ControllerJsonBuilder.getFaceJson("risk", null);
                    }
                    if (riskTrackEventData != null) {
                        JSONObject directFaceInfo = (JSONObject) riskTrackEventData.optJSONObject("directFaceInfo");
                        trackDataInfo(directFaceInfo);
                    }
                    // Requires the context to be an SdkActivity for this cast. startFace then
                    // defers routing until RiskActivity is created.
                    startFace((SdkActivity) context, faceData);
                    return;
                } else {
                    // 人脸审核中，仅提示信息
                    frag = OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String errorCode, String errorDesc) {
                            deal(new BaseEvent(errorCode, errorDesc));
                        }
                    });
                }
            } else if (runtimeChallengeType != null && (runtimeChallengeType.fingerPrint) != null) {
                // Stays false here, so the fallback tracking writes an empty switchVerifyName and
                // the short-password fragment is created with false.
                boolean mobileLocal = false;
                // 用户可支付指纹
                if (LogicUtil.isShowOpenFinger(runtimeChallengeType.fingerPrint.isCanUseFingerprintPay, context) == 1) {
                    // With a stored fingerprint token, the fingerprint fragment is shown. Without
                    // one, a switch event is tracked and the request params are converted to
                    // password before the short-password fragment is created.
                    if (new FingerPrintHelper(context.getApplicationContext()).containsToken()) { //取指纹
                        frag = RiskFpFragment.newInstance();
                    } else { // 指纹被删了，手动进入兜底
                        trackAndModifyForSwitchVerifyFpConvert(context, mobileLocal);
                        AdapterPayMethodVerifyParams.convertFpToPassword(interceptedParams);
                        frag = RiskShortPwdFragment.newInstance(mobileLocal);
                    }
                } else {// 校验失败 / 兜底 / 未打开开关
                    trackAndModifyForSwitchVerifyFpConvert(context, mobileLocal);
                    AdapterPayMethodVerifyParams.convertFpToPassword(interceptedParams);
                    frag = RiskShortPwdFragment.newInstance(mobileLocal);
                }

                // 打埋点 biometricsInfo
                if (riskTrackEventData != null) {
                    JSONObject biometricsInfo = (JSONObject) riskTrackEventData.optJSONObject("biometricsInfo");
                    if (biometricsInfo != null) {
                        // 一键校验失败时，原始 verifyItems 记为 MOBILE_LOCAL
                        if (isOnePassFailed) {
                            LogicUtil.jsonPut(biometricsInfo, "originVerifyName", "MOBILE_LOCAL");
                        }
                    }
                    trackDataInfo(biometricsInfo);
                }
            } else if (runtimeChallengeType != null && runtimeChallengeType.shortPwd != null) {
                frag = RiskShortPwdFragment.newInstance(false);
            } else {
                // The remaining types are tried in order: dcepSms, then dcepSmsVvc, then ursToken.
                // ursToken accepts only "password" or "sms". With no ursToken or any other value,
                // retdesc is shown as a toast and the flow ends with 050002.
                if ((smsContent = response.riskType.dcepSms) != null) {
                    frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "ecny_mobile_sms", smsContent);
                } else if ((smsContent = response.riskType.dcepSmsVvc) != null) {
                    frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "ecny_mobile_vvc", smsContent);
                } else if ((smsContent = response.riskType.ursToken) == null) {
                    ToastUtil.show(context, response.retdesc);
                    deal(new BaseEvent("050002", response.retdesc));
                    return;
                } else {
                    if ("password".equals(response.riskType.ursToken)) {
                        frag = RiskUrsLoginPwdFragment.newInstance();
                    } else if ("sms".equals(response.riskType.ursToken)) {
                        // The SMS target here is the risk account id from riskBizData rather than
                        // a phone string.
                        frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "ursTokenSms", getRiskAccountId());
                    } else {
                        ToastUtil.show(context, response.retdesc);
                        deal(new BaseEvent("050002", response.retdesc));
                        return;
                    }
                }
            }
        }

        // Each branch that falls through to here opens RiskActivity and stores the fragment to
        // show. onActivityCreated performs the display once the host activity exists.
        JumpUtil.go2Activity(context, RiskActivity.class, null);
        final SdkFragment finalFrag = frag;
        this.todoCallback = new ITodoCallback() {
            @Override
            public void todo(RiskActivity activity) {
                LogicUtil.showFragmentInActivity(finalFrag, activity);
            }
        };
    }

    @SuppressWarnings("unused")
    @Override
    public void deal(BaseEvent event) {
        // 从标题栏切换人脸的过程中不结束页面
        if (response != null && response.riskFromVerify && switchToFaceFromTitleBar) {
            BaseData.subBizType = backupBizType;
            return;
        }

        if (actv != null) {
            actv.finish();
        }
        // Without a caller callback, the SDK exits with the raw event.
        if (callback == null) {
            exitSDK(event);
        } else {
            // Only "000000" and codes starting with "-" pass through. Every other code is reported
            // as "050002", with the real one kept in origin_error_code. Example: "FC1301" becomes
            // code "050002" with origin_error_code "FC1301".
            String code = "050002";
            if (TextUtils.equals(event.code, "000000")) {
                code = event.code;
            } else if (event.code.startsWith("-")) {//应用端自身错误码
                code = event.code;
            }
            ControllerResult controllerResult = new ControllerResult(code, event.msg);
            JSONObject jsonObj = new JSONObject();
            controllerResult.obj = jsonObj;
            LogicUtil.jsonPut(jsonObj, "origin_error_code", event.code);
            // 风控切人脸
            if (response.allowSwitchVerifyItem2FaceDetect && event.obj != null) {
                controllerResult.otherParams = (JSONObject) event.obj;
            }
            // 加卡安全风控，传带人脸的事件
            if (shouldCarryRiskBizData()) {
                controllerResult.otherParams = (JSONObject) event.obj;
            }
            exitByCallBack(controllerResult);
        }
        // 恢复 subBizType
        BaseData.subBizType = backupBizType;
    }

    public boolean isIdentified() {
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    public boolean onePassAllowSwitchVerifyItem2FaceDetect() {
        if (simplifiedVerifyInfo != null && simplifiedVerifyInfo.switchVerifyItem != null) {
            return simplifiedVerifyInfo.switchVerifyItem.faceType != null;
        } else {
            return allowSwitchVerifyItem2FaceDetect();
        }
    }

    public boolean allowSwitchVerifyItem2FaceDetect() {
        return response.allowSwitchVerifyItem2FaceDetect;
    }

    /**
     * Here RiskActivity serves only as a host. The deferred action routes to face with it and
     * finishes it straight away, and the face result later reaches deal.
     */
    private void startFace(SdkActivity activity, JSONObject faceData) {
        JumpUtil.go2Activity(activity, RiskActivity.class, null);

        // For a risk on another account (bindAccount with a display id), face runs in authBind
        // mode against that account.
        if (isRiskOnOtherAccount()) {
            LogicUtil.jsonPut(faceData, "sceneType", "authBind");
            LogicUtil.jsonPut(faceData, "bindAccountId", getRiskAccountId());
            LogicUtil.jsonPut(faceData, "bizType", "verify");
        }
        // 带上银行卡信息
        if (riskTrackEventData != null) {
            if (riskTrackEventData.has("bankId")) {
                LogicUtil.jsonPut(faceData, "bankId", riskTrackEventData.optString("bankId"));
            }
            if (riskTrackEventData.has("cardBindType")) {
                LogicUtil.jsonPut(faceData, "cardBindType", riskTrackEventData.optString("cardBindType"));
            }
        }

        // 新增 riskVerifyDataCollectInfo 用于打埋点
        if (riskVerifyDataCollectInfo != null) {
            LogicUtil.jsonPut(faceData,"riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
        }
        // faceData is effectively final, so the deferred action sees every field added above.
        this.todoCallback = new ITodoCallback() {
            @Override
            public void todo(final RiskActivity activity) {
                ControllerRouter.route("face", activity, faceData, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // Failures are tracked before deal, so the VERIFY event is sent before the
                        // flow finishes.
                        handleRiskFaceErrorScene(result, activity);
                        BaseEvent event = new BaseEvent(result.code, result.msg);
                        // For bind-account risks, the face verifyId is returned as livenessId with
                        // challengeType faceDetect, and deal then places it in otherParams.
                        if (shouldCarryRiskBizData()) {
                            JSONObject jsonObj = new JSONObject();
                            event.obj = jsonObj;
                            // 加卡要带回去 livenessId、challengeType
                            if (result.otherParams != null) {
                                LogicUtil.jsonPut(jsonObj,"livenessId", result.otherParams.opt("verifyId"));
                                LogicUtil.jsonPut(jsonObj,"challengeType", "faceDetect");
                            }
                        }
                        deal(event);
                    }
                });
                // Finished right after routing, without waiting for the face result.
                activity.finish();
            }
        };
    }

    /**
     * 从其他页面切换到风控人脸
     */
    public static void switchToFace(Context context, final String switchVerifyItem, String accountId) {
        // The result goes to whichever controller is registered under "risk" and is dropped if
        // none is. On success, the event carries the before and after verify items and the
        // liveness id.
        JSONObject data = new JSONObject();
        LogicUtil.jsonPut(data, "sceneType", "authBind");
        LogicUtil.jsonPut(data, "bindAccountId", accountId);
        LogicUtil.jsonPut(data, "bizType", "verify");
        ControllerRouter.route("face", context, data, new ControllerCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void dealResult(ControllerResult result) {
                BaseController controller = (BaseController) ControllerRouter.getController("risk");
                if (controller == null) {
                    return;
                }
                BaseEvent event = new BaseEvent(result.code, result.msg);
                if (result.isSuccess) {
                    JSONObject jsonObj = new JSONObject();
                    LogicUtil.jsonPut(jsonObj, "beforeSwitchVerifyItem", switchVerifyItem);
                    LogicUtil.jsonPut(jsonObj, "afterSwitchVerifyItem", "faceDetect");
                    LogicUtil.jsonPut(jsonObj, "challengeType", "faceDetect");
                    LogicUtil.jsonPut(jsonObj, "livenessId", result.otherParams.opt("verifyId"));
                    event.obj = jsonObj;
                }
                controller.deal(event);
            }
        });
    }

    /**
     * 切到人脸时打切换埋点，originVerifyName 取原始 verifyItems 的第一项
     */
    public void trackAndModifyForSwitchVerifyFaceConvert(Context context) {
        // data is the same object as riskTrackEventData, so the order matters. originVerifyName is
        // read from the first original verifyItems entry before the array is replaced, and
        // switchVerifyName is read before it is cleared. Example: verifyItems [{name:SMS}] with
        // switchVerifyName FACE gives originVerifyName SMS, verifyItems [{name:FACE}] and an empty
        // switchVerifyName.
        final JSONObject data = getTrackAndModifyForSwitchVerifyBase(context);
        if (data == null) {
            return;
        }
        try {
            // A missing or empty verifyItems array throws here and is swallowed, leaving
            // originVerifyName unchanged.
            JSONObject orignVerifyItem = (JSONObject) (data.optJSONArray("verifyItems")).get(0);
            String name = orignVerifyItem.optString("name");
            LogicUtil.jsonPut(data, "originVerifyName", orignVerifyItem.optString("name"));
        } catch (Throwable t) {

        }
        // 需要用到的是当前的 switchVerifyItem
        JSONArray verifyItems = new JSONArray();
        JSONObject switchVerifyName = new JSONObject();
        LogicUtil.jsonPut(switchVerifyName, "name", data.optString("switchVerifyName"));
        verifyItems.put(switchVerifyName);
        // riskTracketData verifyItems 替换
        LogicUtil.jsonPut(riskTrackEventData, "verifyItems", verifyItems);
        // riskTracketData switchVerifyName 置为空
        LogicUtil.jsonPut(riskTrackEventData, "switchVerifyName", "");

        trackAndModifyForSwitchVerifySubmit((FragmentActivity) context, data);
    }

    /**
     * 指纹兜底到短密时打切换埋点
     */
    public void trackAndModifyForSwitchVerifyFpConvert(Context context, boolean mobileLocal) {
        // Same in-place rewrite as the face version, but the new single item is
        // SHORT_PAY_PASSWORD. switchVerifyName becomes "BIOMETRICS" when mobileLocal is true and
        // "" otherwise.
        final JSONObject data = getTrackAndModifyForSwitchVerifyBase(context);
        if (data == null) {
            return;
        }
        String switchName = mobileLocal ? "BIOMETRICS" : "";
        try {
            JSONObject orignVerifyItem = (JSONObject) (data.optJSONArray("verifyItems")).get(0);
            String name = orignVerifyItem.optString("name");
            LogicUtil.jsonPut(data, "originVerifyName", orignVerifyItem.optString("name"));
        } catch (Throwable t) {

        }

        JSONArray verifyItems = new JSONArray();
        JSONObject switchVerifyName = new JSONObject();
        LogicUtil.jsonPut(switchVerifyName, "name", "SHORT_PAY_PASSWORD");
        verifyItems.put(switchVerifyName);
        // riskTracketData verifyItems 替换
        LogicUtil.jsonPut(riskTrackEventData, "verifyItems", verifyItems);
        // riskTracketData switchVerifyName
        LogicUtil.jsonPut(riskTrackEventData, "switchVerifyName", switchName);

        trackAndModifyForSwitchVerifySubmit((FragmentActivity) context, data);
    }


    /**
     * Sends the current payload unchanged under ENTER_NEW_QUICK_SIGN_AFTER_PAY_VERIFY.
     */
    public void trackAndModifyForSwitchVerify(Context context) {
        final JSONObject data = getTrackAndModifyForSwitchVerifyBase(context);
        if (data == null) {
            return;
        }
        trackAndModifyForSwitchVerifySubmit((FragmentActivity) context, data);
    }

    /**
     * Returns riskTrackEventData itself, not a copy, and only for a FragmentActivity context in
     * base-verify mode. A null return makes the three callers here skip tracking, and the
     * instanceof check is what backs their cast of the context.
     */
    public JSONObject getTrackAndModifyForSwitchVerifyBase(Context context) {
        if (context instanceof FragmentActivity) {
            if (riskTrackEventData != null && response.riskFromVerify) {
                return riskTrackEventData;
            }
            return null;
        } else {
            return null;
        }
    }

    public void trackAndModifyForSwitchVerifySubmit(FragmentActivity context, final JSONObject data) {
        BindCardPayDataCollectBiz verifyTrackEvent = new BindCardPayDataCollectBiz("ENTER_NEW_QUICK_SIGN_AFTER_PAY_VERIFY", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return data;
            }
        });
        verifyTrackEvent.execute(context);
    }

    @SuppressWarnings("unchecked")
    public void trackDataInfo(final JSONObject data) {
        // Fill failures are swallowed so the event is still sent.
        if (data == null) {
            return;
        }
        try {
            fillEnterQuickVerifyInfo(data);
        } catch (Throwable throwable) {

        }
        BindCardPayDataCollectBiz verifyTrackEvent = new BindCardPayDataCollectBiz("ENTER_NEW_QUICK_VERIFY", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return data;
            }
        });
        // Runs on actv, the RiskActivity recorded by onActivityCreated.
        verifyTrackEvent.execute(actv);
    }

    /**
     * 绑卡指纹采集失败，打三码错误日志上传，Track the failure data information
     */
    @SuppressWarnings("unchecked")
    public void bindCardTrackBioFailedDataInfo(FingerPrintHelper.ErrorInfo errorInfo) {
        // Builds a failure event from the fingerprint error with a single BIOMETRICS item marked
        // result false.
        if (errorInfo == null) {
            return;
        }
        final JSONObject data = new JSONObject();
        LogicUtil.jsonPut(data, "errorCode", errorInfo.code);
        LogicUtil.jsonPut(data, "errorMsg", errorInfo.msg);

        // 从 interceptedParams 中取
        if (interceptedParams != null) {
            String quickPayId = interceptedParams.optString("quickPayId");
            LogicUtil.jsonPut(data, "bankId", interceptedParams.optString("bankId"));
            LogicUtil.jsonPut(data, "payMethod", "newQuick");
            LogicUtil.jsonPut(data, "cardBindType", "normalBind");

            LogicUtil.jsonPut(data, "quickPayId", quickPayId);
        } else if (riskTrackEventData != null) {
            LogicUtil.jsonPut(data, "bankId", riskTrackEventData.optString("bankId"));
            LogicUtil.jsonPut(data, "payMethod", riskTrackEventData.optString("payMethod"));
            LogicUtil.jsonPut(data, "cardBindType", riskTrackEventData.optString("cardBindType"));
        }

        // The event name depends on the flow: BASE_VERIFY when the response came from base verify,
        // VERIFY otherwise.
        String scene = "VERIFY";
        boolean isBaseVerify = response != null && response.riskFromVerify;
        if (isBaseVerify) {
            scene = "BASE_VERIFY";
        }

        // 封装 verifyItems 埋点
        JSONObject verifyItemsTmp = new JSONObject();
        LogicUtil.jsonPut(verifyItemsTmp,"name", "BIOMETRICS");
        LogicUtil.jsonPut(verifyItemsTmp, "result", Boolean.FALSE);
        LogicUtil.jsonPut(verifyItemsTmp,"source", "epay");
        JSONArray verifyItems = new JSONArray();
        verifyItems.put(verifyItemsTmp);
        LogicUtil.jsonPut(data, "verifyItems", verifyItems);

        BindCardPayDataCollectBiz verifyTrackEvent = new BindCardPayDataCollectBiz(scene, new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return data;
            }
        });
        verifyTrackEvent.execute(actv);
    }

    public JSONObject buildRiskVerifyDataCollectInfo() {
        // Returns a new object on each call and never null: the copied collect info with payMethod
        // overwritten to newQuick.
        JSONObject riskData = new JSONObject();
        try {
            if (riskVerifyDataCollectInfo != null) {
                LogicUtil.jsonPutAll(riskData, riskVerifyDataCollectInfo);
            }
            LogicUtil.jsonPut(riskData, "payMethod", "newQuick");
        } catch (Throwable t) {

        }
        return riskData;
    }

    /**
     * Both methods test the same condition, risk_biz_type equal to bindAccount.
     */
    public boolean shouldUseSecurityVerifySubmit() {
        return "bindAccount".equals(riskBizData.optString("risk_biz_type", ""));
    }

    public boolean shouldCarryRiskBizData() {
        return "bindAccount".equals(riskBizData.optString("risk_biz_type", ""));
    }

    /**
     * Falls back to accountId, and then to an empty string.
     */
    public String getEncryptMobile() {
        return riskBizData.optString("encryptMobile", riskBizData.optString("accountId", ""));
    }

    public String getRiskAccountId() {
        return riskBizData.optString("accountId", "");
    }

    /**
     * Null unless the risk is bindAccount and displayAccountId is non-empty. isRiskOnOtherAccount
     * is true exactly when this returns a value.
     */
    public String getRiskDisplayAccountId() {
        String businessType = riskBizData.optString("risk_biz_type", "");
        String displayAccountId = riskBizData.optString("displayAccountId", "");
        if ("bindAccount".equals(businessType) && !TextUtils.isEmpty(displayAccountId)) {
            return displayAccountId;
        }
        return null;
    }

    /**
     * Base verify wins over bind-account: riskFromVerify gives verify.htm even when risk_biz_type
     * is bindAccount.
     */
    public String getSubmitResultUrl() {
        if (response != null && response.riskFromVerify) {
            return "verify.htm";
        } else if (shouldUseSecurityVerifySubmit()) {
            return "security_validate.htm";
        } else {
            return "risk_challenge.htm";
        }
    }

    private void handleRiskFaceErrorScene(ControllerResult result, RiskActivity activity) {
        // Only failed face results are tracked, and only when a riskFaceVerifyTrack payload was
        // supplied.
        if (result == null || result.isSuccess || riskFaceVerifyTrack == null) {
            return;
        }
        VerifyTrackEventBiz verifyTrackEvent = new VerifyTrackEventBiz("VERIFY",result.code, result.msg, new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return riskFaceVerifyTrack;
            }
        });
        verifyTrackEvent.execute(activity);
    }

    /**
     * 获取安全校验提交的额外参数
     * @return
     * {
     *     "bindAccount":"",
     *     "businessType":"",
     *     "uuid":""
     * }
     */
    public JSONObject getSecuritySubmitExtraParams() {
        JSONObject jsonObject = new JSONObject();
        // The account id is AES-encrypted with a key derived from the top bus and then
        // Base64-encoded. The uuid is a new random value on each call, so two calls produce
        // different uuids.
        LogicUtil.jsonPut(jsonObject,"bindAccount", SdkBase64.encode(AES.encode(getRiskAccountId(), DigestUtil.getAesKey(ControllerRouter.getTopBus()))));
        LogicUtil.jsonPut(jsonObject,"businessType", "bindAccount");
        LogicUtil.jsonPut(jsonObject,"uuid", UUID.randomUUID().toString());
        return jsonObject;
    }

    public boolean isRiskOnOtherAccount() {
        return !TextUtils.isEmpty(getRiskDisplayAccountId());
    }

    public boolean isSwitchToFaceFromTitleBar() {
        return switchToFaceFromTitleBar;
    }

    /**
     * deal checks this flag together with riskFromVerify to keep the flow open while switching to
     * face.
     */
    public void setSwitchToFaceFromTitleBar(boolean switchToFaceFromTitleBar) {
        this.switchToFaceFromTitleBar = switchToFaceFromTitleBar;
    }

    /**
     * True once handleOnePassRisk reports a failure; nothing in this class resets it.
     */
    public boolean isOnePassFailed() {
        return isOnePassFailed;
    }

    public boolean hasPayFingerPrint() {
        // Reads the original riskType, not the backup item chosen after a one-pass failure.
        return response.riskType.fingerPrint != null ;
    }
}
