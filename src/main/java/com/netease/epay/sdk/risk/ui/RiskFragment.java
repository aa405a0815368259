/*
 * Runs one risk-challenge verification screen and reports its outcome to the controller registered
 * under "risk". Subclasses gather the user's answer and pass it to onVerifyRisk. That method
 * merges the controller's intercepted session fields, security extras and tracking data into one
 * request and posts it, with the shared listener handling the reply. The listener either reports
 * success through onVerifySuccess or maps failure codes to tip dialogs, subclass hooks and toasts.
 * switchToFace offers face recognition through the "face" route instead. The controller is looked
 * up again on each call rather than cached, and currentUuid carries a value from request building
 * to the success callback.
 */
package com.netease.epay.sdk.risk.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.PwdErrorTipFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;
import com.netease.epay.sdk.risk.net.AdapterPayMethodVerifyParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for the risk input fragments. The hooks handleInputCompleted, interceptRiskError,
 * onSmsVerifyFail, verifyFail, getChallengeType and handleNormalForgetPassword do nothing here, or
 * return false or null, so behaviour comes from subclass overrides.
 */
public class RiskFragment extends SdkFragment {
    public static final String IS_RISK_PASSWORD_PASS = "isEnterAssistPwd";
    /**
     * Dismisses first, then sends USER_ABORT to one controller: "pay" when the host activity
     * implements IPayPage, otherwise "risk". If the chosen controller is not registered, no event
     * is sent, and there is no fallback from "pay" to "risk".
     */
    protected void abortRisk() {
        dismissAllowingStateLoss();
        BaseController routeController =  (BaseController) ControllerRouter.getController("risk");
        if (getActivity() instanceof IPayPage){
            routeController =  (BaseController) ControllerRouter.getController("pay");
        }

        if(routeController != null){
            routeController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
    }


    /**
     * Both close and back abort the challenge, but only one of them is shown. Back shows when
     * verifying another account, close otherwise.
     */
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        // 默认设置
        titleBar.setSubtitleShow(false);
        titleBar.setLogoVisibility(false);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortRisk();
            }
        });
        titleBar.setCloseShow(!isVerifyOtherAccount());
        titleBar.setBackShow(isVerifyOtherAccount());
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortRisk();
            }
        });
        // The right-hand link appears only when the challenge came from the verify flow. It goes
        // through switchToFaceFromTitleBar so the click is tracked and the title-bar flag is set
        // before face recognition starts.
        if (allowSwitchFromVerify()) {
            titleBar.getRightText()
                    .show()
                    .setText("刷脸验证")
                    .setTextColor(
                            getResources().getColor(R.color.epaysdk_v2_text_link)
                    )
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                    .setOnClickListener(this::switchToFaceFromTitleBar);
        }
    }

    /**
     * Written in onVerifyRisk when security submit is on and read back in the listener's success.
     * If no request set it, null is put as uuid.
     */
    private String currentUuid = null;

    /**
     * Tip dialog for retcode 050039. Left starts face recognition and right calls the
     * handleNormalForgetPassword hook. The link title and target come from the first suggested
     * action only. Both dialogs use the tag "PwdErrorTipFragment#risk".
     */
    private void handleInputPwdError5(NewBaseResponse response) {
        LogicUtil.showFragmentWithConfig(
                PwdErrorTipFragment.getInstance(
                        new TwoBtnFragCallback() {
                            @Override
                            public String getMsg() {
                                return response.retdesc;
                            }

                            @Override
                            public String getTextLinkTitle() {
                                // A null or empty suggestion list falls back to the callback's
                                // default link title.
                                if (response.suggestActions != null && response.suggestActions.size() > 0) {
                                    return ((SuggestAction) response.suggestActions.get(0)).title;
                                }
                                return super.getTextLinkTitle();
                            }

                            @Override
                            public String getLeft() {
                                return "人脸验证";
                            }

                            @Override
                            public String getRight() {
                                return "重新设置密码";
                            }

                            @Override
                            public void leftClick() {
                                switchToFace();
                            }

                            @Override
                            public void rightClick() {
                                handleNormalForgetPassword();
                            }
                            @Override
                            public void linkTitleClick() {
                                if (response.suggestActions == null
                                        || response.suggestActions.size() <= 0)
                                    return;
                                String url = ((SuggestAction) response.suggestActions.get(0)).content;
                                // An empty content URL leaves the link click with no effect.
                                if (!TextUtils.isEmpty(url)) {
                                    WebViewActivity.launch(getActivity(), url);
                                }
                            }
                        },
                        true
                ),
                PwdErrorTipFragment.class.getSimpleName() + "#risk",
                getActivity(),
                false,
                true
        );
    }

    /**
     * Tip dialog for retcode 050038. It differs from handleInputPwdError5 in its right label, its
     * right button (which has no action of its own here), its link click (which calls
     * handleNormalForgetPassword instead of opening a URL) and the false flag.
     */
    private void handleInputPwdError3(NewBaseResponse response) {
        LogicUtil.showFragmentWithConfig(
                PwdErrorTipFragment.getInstance(
                        new TwoBtnFragCallback() {
                            @Override
                            public String getMsg() {
                                return response.retdesc;
                            }

                            @Override
                            public String getTextLinkTitle() {
                                if (response.suggestActions != null && response.suggestActions.size() > 0) {
                                    return ((SuggestAction) response.suggestActions.get(0)).title;
                                }
                                return super.getTextLinkTitle();
                            }

                            @Override
                            public String getLeft() {
                                return "人脸验证";
                            }

                            @Override
                            public String getRight() {
                                return "重新输入密码";
                            }

                            @Override
                            public void leftClick() {
                                switchToFace();
                            }

                            @Override
                            public void rightClick() {

                            }

                            @Override
                            public void linkTitleClick() {
                                // The link click still requires at least one suggested action,
                                // even though the action's content is not used.
                                if (response.suggestActions == null
                                        || response.suggestActions.size() <= 0)
                                    return;
                                handleNormalForgetPassword();
                            }
                        },
                        false
                ),
                PwdErrorTipFragment.class.getSimpleName() + "#risk",
                getActivity(),
                false,
                true
        );
    }

    /**
     * Empty in the base class. Both tip dialogs call it, so a subclass must override it for those
     * buttons to do anything.
     */
    protected void handleNormalForgetPassword() {

    }

    /**
     * The base never consumes input; it returns false.
     */
    public boolean handleInputCompleted(String input) {
        return false;
    }


    /**
     * 风险服务内部拦截错误码
     *
     * @return false: 错误码可以正常展现，true: 错误码不展现
     */
    public boolean interceptRiskError(String resCode, String resMsg) {
        // The listener passes the result through as parseFailureBySelf's return value, except for
        // codes that always show their own dialog.
        return false;
    }

    /**
     * 风险内部处理短信验证失败操作
     */
    public void onSmsVerifyFail(Boolean flagAuthCodeEffective) {
    }

    /**
     * 风险内部处理验证失败  获取当前的cards
     */
    public void verifyFail(ArrayList<String> arr) {
    }

    /**
     * 是否允许将验证方式切换为刷脸
     */
    protected boolean allowSwitchVerifyItem2FaceDetect() {
        // Returns false whenever no risk controller is registered.
        RiskController riskController = (RiskController)ControllerRouter.getController("risk");
        return riskController != null && riskController.onePassAllowSwitchVerifyItem2FaceDetect();
    }
    /**
     * 是否是其他账户
     */
    protected boolean isVerifyOtherAccount() {
        // Drives which title-bar button shows, whether failures toast, and whether the account row
        // is visible.
        RiskController riskController = (RiskController)ControllerRouter.getController("risk");
        return riskController != null && riskController.isRiskOnOtherAccount();
    }

    /**
     * 是否允许从app内主动切刷脸
     */
    protected boolean allowSwitchFromVerify() {
        // Reads riskController.response.riskFromVerify directly.
        RiskController riskController = (RiskController)ControllerRouter.getController("risk");
        return riskController != null && riskController.response.riskFromVerify;
    }

    /**
     * Null in the base class. It is sent as challengeType on security success and as
     * beforeSwitchVerifyItem after a face switch.
     */
    protected String getChallengeType(){return null;}
    /**
     * 构建最终网络请求地址用于表示风控结果
     */
    protected String getSubmitResultUrl() {
        // The verify flow posts to verify.htm; anything else, including a missing controller or
        // response, posts to risk_challenge.htm.
        RiskController riskController = (RiskController)ControllerRouter.getController("risk");
        if (riskController != null && riskController.response != null && riskController.response.riskFromVerify) {
            return "verify.htm";
        } else {
            return "risk_challenge.htm";
        }
    }

    /**
     * Builds the request as follows: bizType first, then every key from info, then the intercepted
     * session fields. No request is sent, and no callback fires, when the risk controller or its
     * intercepted params are missing.
     */
    public void onVerifyRisk(JSONObject info) {
        JSONObject tmp = new JsonBuilder()
                .addBizType()
                .build();
        LogicUtil.jsonPutAll(tmp, info);

        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (riskController != null) {
            JSONObject jsonObject = riskController.interceptedParams;
            if (jsonObject != null) {
                // optString yields an empty string for an absent key, so these four fields are
                // always present in the request.
                LogicUtil.jsonPut(tmp, "sessionId", jsonObject.optString("sessionId"));
                LogicUtil.jsonPut(tmp, "orderId", jsonObject.optString("orderId"));
                LogicUtil.jsonPut(tmp, "platformId", jsonObject.optString("platformId"));
                LogicUtil.jsonPut(tmp, "appPlatformId", jsonObject.optString("appPlatformId"));
                // Unlike the four fields above, ecnyWalletId is copied only when the intercepted
                // params contain it.
                if (jsonObject.has("ecnyWalletId")){
                    LogicUtil.jsonPut(tmp, "ecnyWalletId", jsonObject.optString("ecnyWalletId"));

                }
                // The security extras are merged first, and uuid is read from the merged request.
                // It may therefore come from the extras or from the caller's info.
                if (shouldUseSecurityVerifySubmit()) {
                    JSONObject securityTmp = riskController.getSecuritySubmitExtraParams();
                    LogicUtil.jsonPutAll(tmp, securityTmp);
                    currentUuid = tmp.optString("uuid");
                }
                LogicUtil.jsonPut(tmp, "scene", riskController.scene);

                LogicUtil.jsonPut(tmp, "allowSwitchVerifyItem2FaceDetect", riskController.allowSwitchVerifyItem2FaceDetect());
                JSONObject riskVerifyDataCollectInfo = riskController.riskVerifyDataCollectInfo;
                if (riskVerifyDataCollectInfo != null) {
                    LogicUtil.jsonPut(tmp, "riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
                }
                // Receives the request, the intercepted params and the caller's original info.
                AdapterPayMethodVerifyParams.buildParams(tmp, jsonObject, info);
                handleTrackData(riskController, tmp);
                // The shared listener handles both outcomes of this request.
                HttpClient.startRequest(getSubmitResultUrl(), tmp, false, getActivity(), listener);
            }
        }
    }

    /**
     * Copies bankId and cardBindType only when present, so a missing key is not sent as an empty
     * value. onVerifyRisk and switchToFace share it.
     */
    private static void handleTrackData(RiskController riskController, JSONObject tmp) {
        JSONObject trackEventData = riskController.riskTrackEventData;
        if(trackEventData != null){
            if (trackEventData.has("bankId")){
                LogicUtil.jsonPut(tmp,"bankId",trackEventData.optString("bankId"));
            }
            if (trackEventData.has("cardBindType")){
                LogicUtil.jsonPut(tmp,"cardBindType",trackEventData.optString("cardBindType"));
            }
        }

    }

    private void gotoAppOrDownload() {
        // Opens the deep link when possible, otherwise falls back to BaseData's download URL.
        AppUtils.goEpayAppOrFallbackUrl(getActivity(), "epay163://epay.163.com/security", BaseData.epayAppDownloadURL);
    }

    /**
     * Hands the failure code and message back to the risk controller together with the host
     * activity.
     */
    private void goBack(String code, String message) {
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (riskController != null){
            riskController.deal(new BaseEvent(code,message,getActivity()));
        }
    }

    /**
     * Shows the dialog only when security submit is on. The listener's callers still return true
     * when it is off, so the failure ends with no UI.
     */
    private void handleSecurityVerifyFailedBlock(String message, String rightText, String resultCode) {
        if (shouldUseSecurityVerifySubmit()) {
            LogicUtil.showFragmentWithConfig(TwoButtonMessageFragment.getInstance(
                            new TwoBtnFragCallback() {
                                @Override
                                public String getMsg() {
                                    return message;
                                }

                                @Override
                                public String getLeft() {
                                    return "更换其他账号";
                                }

                                @Override
                                public String getRight() {
                                    return rightText;
                                }

                                @Override
                                public void leftClick() {
                                    // Passes the original failure code to the controller, so the
                                    // caller learns why the challenge ended.
                                    super.leftClick();
                                    goBack(resultCode,message);
                                }

                                @Override
                                public void rightClick() {
                                    gotoAppOrDownload();
                                }
                            }),
                    TwoButtonMessageFragment.class.getSimpleName() + "#risk",
                    getActivity(),
                    false,
                    true);
        }
    }

    /**
     * Reports a finished face recognition to verify.htm, and only in the verify flow. The null
     * callback means the reply is not processed.
     */
    private void faceVerify(String verifyValue, boolean fingerPrintDegradeToPwd) {
        // 非验证流程触发的风控无需提交刷脸结果
        boolean riskFromVerify = AdapterPayMethodVerifyParams.riskFromVerify();
        if (!riskFromVerify) {
            return;
        }
        try {
            RiskController riskController = (RiskController) ControllerRouter.getController("risk");
            if (riskController != null) {
                JSONObject interceptedParams = riskController.interceptedParams;
                if (interceptedParams != null) {
                    JSONObject tmp = new JsonBuilder()
                            .build();
                    LogicUtil.jsonPut(tmp, "sessionId", interceptedParams.optString("sessionId"));
                    LogicUtil.jsonPut(tmp, "orderId", interceptedParams.optString("orderId"));
                    LogicUtil.jsonPut(tmp, "platformId", interceptedParams.optString("platformId"));
                    LogicUtil.jsonPut(tmp, "appPlatformId", interceptedParams.optString("appPlatformId"));
                    LogicUtil.jsonPut(tmp, "encryptType", "RSA2");
                    JSONObject dataCollectObj = riskController.riskVerifyDataCollectInfo;
                    if (dataCollectObj != null){
                        LogicUtil.jsonPut(tmp,"riskVerifyDataCollectInfo",dataCollectObj);
                    }
                    // Null is passed for the caller info because this request is built only from
                    // the intercepted params.
                    AdapterPayMethodVerifyParams.buildParams(tmp, interceptedParams, null);
                    LogicUtil.jsonPut(tmp, "fingerPrintDegradeToPwd", fingerPrintDegradeToPwd);
                    LogicUtil.jsonPut(tmp, "verifyValue", verifyValue);
                    LogicUtil.jsonPut(tmp, "verifyItem", "FACE_RECOGNITION");
                    HttpClient.startRequest("verify.htm", tmp, false, getActivity(), null);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Shared by every request from onVerifyRisk.
     */
    private NetCallback listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            // Every failure is tracked first, whatever its code, using the response's retcode and
            // retdesc.
            Map<String, String> map = new HashMap<>();
            map.put("result", "FAILED");
            map.put("errorSource", "after");
            map.put("errorCode", response.retcode);
            map.put("errorMsg", response.retdesc);
            map.put("frid", clientRequestId);
            trackData(null, "payPassword", "callResult", map);

            // For 050001 and 060006, cardArray is split on ';', so "a;b" becomes [a, b]. Null is
            // passed when riskType or its cardArray is missing or empty.
            if ("050001".equals(response.retcode) || "060006".equals(response.retcode)) {
                ArrayList<String> arr = null;
                RiskChallengeType riskType = response.riskType;
                if (riskType != null && !TextUtils.isEmpty(riskType.cardArray)) {
                    arr = new ArrayList<>();
                    String[] split = riskType.cardArray.split(";");
                    Collections.addAll(arr, split);
                }
                verifyFail(arr);
            }
            // Runs for every failure code, before any code-specific branch.
            onSmsVerifyFail(response.flagAuthCodeEffective);
            // For 050038 and 050039, interceptRiskError is notified but its result is ignored. The
            // dialog always shows and true is returned.
            if ("050038".equals(response.retcode)) {
                interceptRiskError("050038", response.retdesc);
                handleInputPwdError3(response);
                return true;
            }
            if ("050039".equals(response.retcode)) {
                interceptRiskError("050039", response.retdesc);
                handleInputPwdError5(response);
                return true;
            } else if ("069056".equals(response.retcode)) {
                String message;
                // The configured text wins when non-empty; otherwise the bundled string resource
                // is used.
                if (BaseData.frontConfigMap != null && !TextUtils.isEmpty(BaseData.frontConfigMap.PWD_ERR_TOO_MUCH_KEY)) {
                    message = BaseData.frontConfigMap.PWD_ERR_TOO_MUCH_KEY;
                } else {
                    message = RiskFragment.this.getString(R.string.epaysdk_risk_069056);
                }
                handleSecurityVerifyFailedBlock(message, "前往找回", response.retcode);
                return true;
            } else if ("050025".equals(response.retcode)) {
                String message = getString(R.string.epaysdk_risk_050025);
                handleSecurityVerifyFailedBlock(message, "前往申诉", response.retcode);
                return true;
            } else {
                // Any other code shows a toast only on another account's challenge.
                // interceptRiskError then decides, with a null retcode passed as "".
                if (isVerifyOtherAccount()) {
                    ToastUtil.show(getActivity(), response.retdesc);
                }
            }
            return interceptRiskError(response.retcode == null ? "" : response.retcode,
                    response.retdesc);
        }

        @Override
        public void success(FragmentActivity host, Object data) {
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "SUCCESS");
            map.put("frid", clientRequestId);
            trackData(null, "payPassword", "callResult", map);

            dismissAllowingStateLoss();
            JSONObject jsonObject = new JSONObject();
            if (shouldUseSecurityVerifySubmit()) {
                LogicUtil.jsonPut(jsonObject, "uuid", currentUuid);
                LogicUtil.jsonPut(jsonObject, "challengeType", getChallengeType());
            }
            onVerifySuccess(jsonObject);
        }
    };

    /**
     * Sends "000000" to the risk controller with extraResult attached when non-null. Nothing
     * happens if no controller is registered.
     */
    public void onVerifySuccess(JSONObject extraResult) {
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (riskController != null) {
            BaseEvent event = new BaseEvent("000000", null);
            if (extraResult != null) {
                event.obj = extraResult;
            }
            riskController.deal(event);
        }
    }

    /**
     * Layouts without the account container return early. The row shows only on another account
     * with a non-empty display id.
     */
    protected void setupRiskOtherAccount(View root) {
        View account = root.findViewById(R.id.llyt_risk_pay_account);
        if (account == null) {
            return;
        }
        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (riskController != null && riskController.isRiskOnOtherAccount()) {
            String riskAccountId = riskController.getRiskDisplayAccountId();
            if (TextUtils.isEmpty(riskAccountId)) {
                account.setVisibility(View.GONE);
            } else {
                account.setVisibility(View.VISIBLE);
                TextView tvTitle = account.findViewById(R.id.tv_risk_account);
                tvTitle.setText(riskAccountId);
            }
        } else {
            account.setVisibility(View.GONE);
        }
    }

    /**
     * False when no risk controller is registered.
     */
    protected boolean shouldUseSecurityVerifySubmit() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        return controller != null && controller.shouldUseSecurityVerifySubmit();
    }

    /**
     * The click is tracked from faceClickInfo in the tracking data. The title-bar flag is set
     * before routing, and dealResult clears it.
     */
    private void switchToFaceFromTitleBar(View view) {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            JSONObject trackEventData = controller.riskTrackEventData;
            if(trackEventData != null){
                controller.trackDataInfo(trackEventData.optJSONObject("faceClickInfo"));
            }
        }
        if (controller != null) {
            controller.setSwitchToFaceFromTitleBar(true);
        }
        switchToFace();
    }

    /**
     * Routes to face recognition and forwards its result to the risk controller.
     */
    protected void switchToFace() {
        RiskController riskController1;
        // Fingerprint degradation is reported only from RiskShortPwdFragment and only when the
        // controller reports a pay fingerprint.
        boolean hasFingerprint = this instanceof RiskShortPwdFragment
                && (riskController1 = ((RiskController) ControllerRouter.getController("risk"))) != null
                && riskController1.hasPayFingerPrint();
        JSONObject info = new JSONObject();
        LogicUtil.jsonPut(info, "bizType", "risk");
        boolean riskFromVerify = false;

        RiskController riskController = (RiskController) ControllerRouter.getController("risk");
        if (riskController != null) {
            handleTrackData(riskController, info);
            // Reads response.riskFromVerify without a null check.
            riskFromVerify = riskController.response.riskFromVerify;
            riskController.trackAndModifyForSwitchVerifyFaceConvert(getActivity());
        }

        if (riskFromVerify) {
            // In the verify flow, info is replaced wholesale, so the bizType and tracking fields
            // set above are not sent.
            info = ControllerJsonBuilder.getFaceJson("base_verify", null);
            if (riskController != null) {
                JSONObject riskVerifyInfo = riskController.buildRiskVerifyDataCollectInfo();
                if (riskVerifyInfo != null) {
                    LogicUtil.jsonPut(info, "riskVerifyDataCollectInfo", riskVerifyInfo);
                }
            }
        }
        // An effectively final copy for use inside the anonymous callback.
        boolean finalHasFingerprint = hasFingerprint;
        ControllerRouter.route("face", getContext(), info, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                RiskController controller = (RiskController) ControllerRouter.getController("risk");
                if (controller != null){
                    // 刷脸结束后重置标题栏切换标记
                    if (controller.isSwitchToFaceFromTitleBar()) {
                        controller.setSwitchToFaceFromTitleBar(false);
                    }
                    BaseEvent baseEvent = new BaseEvent(result.code, result.msg);
                    // On success, verifyId is both the livenessId in the event and the value
                    // submitted through faceVerify, which runs before deal. A failure forwards
                    // only the code and message.
                    if (result.isSuccess){
                        JSONObject extraObj = new JSONObject();
                        LogicUtil.jsonPut(extraObj, "beforeSwitchVerifyItem", getChallengeType());
                        LogicUtil.jsonPut(extraObj, "fingerPrintDegradeToPwd", finalHasFingerprint);
                        LogicUtil.jsonPut(extraObj, "afterSwitchVerifyItem", "faceDetect");
                        LogicUtil.jsonPut(extraObj, "livenessId", result.otherParams.opt("verifyId"));
                        baseEvent.obj = extraObj;
                        String verifyValue = result.otherParams.optString("verifyId");
                        faceVerify(verifyValue, finalHasFingerprint);
                    }
                    controller.deal(baseEvent);
                }
            }
        });
        // The click is tracked as soon as routing starts, not after the result.
        trackData(null, "faceDetectVerify", "click", null);
    }

    /**
     * Has an effect only for RiskShortPwdFragment; other subclasses track nothing. A supplied map
     * is modified in place with isRealName, so callers see that key afterwards.
     */
    public void trackData(String block, String page, String type, Map<String,String> paramsMap) {
        if(this instanceof RiskShortPwdFragment){
            Map<String, String> params;
            if(paramsMap == null) {
                params = new HashMap<>();
            }else{
                params = paramsMap;
            }
            params.put("isRealName",String.valueOf(BaseData.isRealName()));
            EpayDaTrackUtil.trackEvent("payPasswordVerify","payPasswordInputPop",block,page,type,params);
        }
    }
}
