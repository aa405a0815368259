/*
 * Holds back order requests to sign_pay.htm and pay.htm while the merged quick-pay verification
 * experiment is on, fetches the verification policies first and lets the request go on only after
 * every policy has passed. shouldIntercept picks the requests; intercept runs PayMethodVerifyBiz
 * and hands the list to handleVerifyPolicies, which routes one policy at a time to the "risk"
 * controller and calls itself from the controller callback for the next index. Results from the
 * risk controller are merged into the original request parameters object. The shared flag
 * PayCrossModuleData.isPayMethodVerifySuccess gates pay.htm and is set to false whenever a run
 * ends.
 */
package com.netease.epay.sdk.pay.netpreintercepter;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.model.RiskVerify;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.network.netpreintercepter.RequestInterceptor;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.biz.PayMethodVerifyBiz;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @name PayMethodVerifyRequestInterceptor
 * @description 支持快捷支付更换身份验证方式相关接口的网络预拦截器
 **/
@Keep
public class PayMethodVerifyRequestInterceptor implements RequestInterceptor {
    private static final String TAG = "PayMethodVerifyRequestInterceptor";

    @Override
    public boolean shouldIntercept(String path, Object requestParams) {
        //使用新快捷支付与新校验并行实验请求支付方式校验
        if (!PayData.newQuickPayMergeVerify) {
            return false;
        }

        //仅拦截签约支付与支付请求
        if (!"sign_pay.htm".equals(path) && !"pay.htm".equals(path)) {
            return false;
        }
        // pay.htm is taken only while isPayMethodVerifySuccess is true; sign_pay.htm needs no
        // flag.
        if ("pay.htm".equals(path) && !PayCrossModuleData.isPayMethodVerifySuccess) {
            return false;
        }

        // Only JSONObject parameters with bizType "order" are accepted, so the cast in intercept
        // holds for any request accepted here; an error while reading them counts as no
        // interception.
        try {
            //交易单拦截
            if (requestParams instanceof JSONObject) {
                String bizType = ((JSONObject) requestParams).optString("bizType");
                if ("order".equals(bizType)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "shouldIntercept parse bizType error", e);
        }
        return false;
    }

    @Override
    public void intercept(String path, Object requestParams, FragmentActivity fragHost, InterceptCallback callback) {
        LogUtil.d(TAG, "Intercepting request for verification: " + path);
        INetCallback originalCallback = callback.originalCallback;
        // params receives the request's entries and is handed to each step to build risk
        // parameters, while originalParams is the request object itself and later receives the
        // merged risk results.
        JSONObject params = new JSONObject();
        JSONObject originalParams = (JSONObject) requestParams;
        LogicUtil.jsonPutAll(params, originalParams);
        new PayMethodVerifyBiz().execute(fragHost, originalParams, new WrapperINetCallback<VerifyPolicys>(originalCallback) {
            @Override
            public void success(FragmentActivity fragHost, VerifyPolicys verifyPolicys) {
                // A missing or empty policy list lets the request continue unverified after
                // reporting it, and clears the flag so a following pay.htm is not intercepted.
                if (verifyPolicys == null || verifyPolicys.baseVerifyPolicy == null || verifyPolicys.baseVerifyPolicy.isEmpty()) {
                    ExceptionUtil.uploadSentry("EP1983", "verifyPolicys is null");
                    //继续执行本次请求
                    callback.onInterceptSuccess();
                    PayCrossModuleData.isPayMethodVerifySuccess = false;
                    return;
                }
                // Starts the chain at index 0; one PayMethodVerifyNetCallback instance serves
                // every step.
                handleVerifyPolicies(0, fragHost, verifyPolicys, params, originalParams, new PayMethodVerifyNetCallback(), callback);
            }
        });
    }

    /**
     * 递归处理必须验证列表，策略执行方案
     *
     * @param currentIndex     当前执行到哪个需要验证的身份
     * @param fragHost         宿主
     * @param verifyPolicys    支付方式校验接口返回结果
     * @param params           用于构造风控参数的请求数据
     * @param originalParams   原请求路由的网络请求参数
     * @param internalCallback 风控参数补充及拦截结果回调
     * @param callback         原回调
     */
    private void handleVerifyPolicies(int currentIndex, FragmentActivity fragHost,
                                      VerifyPolicys verifyPolicys, JSONObject params,
                                      JSONObject originalParams, INetCallback internalCallback,
                                      InterceptCallback callback) {

        // Each step builds a new response with code 050003 and gets its risk parameters from
        // ControllerJsonBuilder using params.
        NewBaseResponse response = new NewBaseResponse("050003", "绑定银行卡并支付需要验证用户信息");
        JSONObject riskParams = ControllerJsonBuilder.getRiskJson(params, response, ControllerRouter.getTopBus());
        String riskTrackEventDataQuickPayId;
        JSONObject interceptedParams;
        interceptedParams = riskParams.optJSONObject("interceptedParams");
        if (interceptedParams == null) {
            interceptedParams = new JSONObject();
            LogicUtil.jsonPut(riskParams, "interceptedParams", interceptedParams);
        }
        ArrayList<BaseVerifyPolicy> baseVerifyPolicyList = verifyPolicys.baseVerifyPolicy;
        BaseVerifyPolicy policy = null;

        // Ends the recursion: with two policies, indexes 0 and 1 are routed, the success callback
        // for index 1 calls in with 2, and this branch resumes the original request.
        if (currentIndex >= baseVerifyPolicyList.size()) {
            // 所有策略已处理完毕
            LogicUtil.jsonPut(interceptedParams, "payMethod", "quickpay");
            //继续执行本次请求
            callback.onInterceptSuccess();
            PayCrossModuleData.isPayMethodVerifySuccess = false;
            return;
        }
        policy = baseVerifyPolicyList.get(currentIndex);
        // optString gives "" when quickPayId is missing, so later uses get an empty string, not
        // null.
        riskTrackEventDataQuickPayId = originalParams.optString("quickPayId");
        LogicUtil.jsonPut(riskParams, "riskTrackEventData",
                buildRiskTrackEventData(fragHost, originalParams, riskTrackEventDataQuickPayId, currentIndex, policy));
        // 构造 riskVerifyDataCollectInfo
        JSONObject riskVerifyDataCollectInfo = new JSONObject();
        // The server-supplied info is copied by Gson serialization and reparsing; if that fails
        // the object holds only the four fields set next.
        if (verifyPolicys.riskVerifyDataCollectInfo != null) {
            try {
                String json = SdkGson.getGson().toJson(verifyPolicys.riskVerifyDataCollectInfo);
                LogicUtil.jsonPutAll(riskVerifyDataCollectInfo, new JSONObject(json));
            } catch (Exception e) {
                // ignore
            }
        }
        // 覆盖/补充字段
        LogicUtil.jsonPut(riskVerifyDataCollectInfo, "bankId", originalParams.optString("bankId", ""));
        LogicUtil.jsonPut(riskVerifyDataCollectInfo, "quickPayId", riskTrackEventDataQuickPayId);
        LogicUtil.jsonPut(riskVerifyDataCollectInfo, "payMethod", "newQuick");
        LogicUtil.jsonPut(riskVerifyDataCollectInfo, "systemReturnVerifyName", policy.baseVerifyItem);
        LogicUtil.jsonPut(riskParams, "riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
        // 传递 VerifyItem 和 SwitchVerifyItem
        fillRiskTypeByVerifyPolicy(response, policy);
        LogicUtil.jsonPut(interceptedParams, "verifyItem", policy.baseVerifyItem);
        LogicUtil.jsonPut(interceptedParams, "switchVerifyItem", policy.switchVerifyItem);
        LogicUtil.jsonPut(interceptedParams, "quickPayId", riskTrackEventDataQuickPayId);
        // Empty values are skipped, so a missing key never writes "" into the intercepted
        // parameters.
        String[] copyItems = {"orderId", "sessionId", "platformId", "bankId"};
        for (String key : copyItems) {
            String value = originalParams.optString(key);
            if (!TextUtils.isEmpty(value)) {
                LogicUtil.jsonPut(interceptedParams, key, value);
            }
        }
        if (policy.baseItemRelateInfo != null) {
            LogicUtil.jsonPut(interceptedParams, "mobile", policy.baseItemRelateInfo.maskMobile);
        }
        String finalRiskTrackEventDataQuickPayId = riskTrackEventDataQuickPayId;
        // The parameters pass through internalCallback.updateRiskParam before routing; the
        // callback then continues or stops the chain.
        ControllerRouter.route("risk", fragHost, internalCallback.updateRiskParam(fragHost, riskParams), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // Success moves on to the next index; failure stops the chain, so no later policy
                // is routed.
                if (controllerResult.isSuccess) {
                    // 合并 otherParams
                    if (controllerResult.otherParams != null) {
                        // Risk results are written into the request object passed to intercept and
                        // stay there for the remaining steps.
                        LogicUtil.jsonPutAll(originalParams, controllerResult.otherParams);
                    }
                    handleVerifyPolicies(currentIndex + 1, fragHost, verifyPolicys, params, originalParams, internalCallback, callback);
                } else {
                    // The current quick pay id is kept on the pay controller when one is
                    // registered.
                    PayController c = (PayController) ControllerRouter.getController("pay");
                    if (c != null) {
                        c.quickPayId = finalRiskTrackEventDataQuickPayId;
                    }
                    PayCrossModuleData.isPayMethodVerifySuccess = false;
                    NewBaseResponse newBaseResponse = new NewBaseResponse(controllerResult.code, controllerResult.msg);
                    newBaseResponse.internalObj = controllerResult.obj;

                    internalCallback.onRiskBlock(fragHost, newBaseResponse);

                    // 050002 时回到 PayingActivity
                    if (TextUtils.equals(controllerResult.code, "050002")) {
                        // Activities above CardPayActivity are finished only when it is in the
                        // stack, before PayingActivity starts.
                        if (FrameworkActivityManager.getInstance().isExistTargetClass(CardPayActivity.class)) {
                            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(CardPayActivity.class);
                        }
                        PayingActivity.startActivity(fragHost);
                    }
                }
            }
        });
    }

    /**
     * 构建埋点字段（riskTrackEventData）
     */
    private JSONObject buildRiskTrackEventData(FragmentActivity fragHost, JSONObject originalParams, String riskTrackEventDataQuickPayId, int currentIndex, BaseVerifyPolicy policy) {
        // Describes the current step only: verifyItems holds one entry naming this policy's item,
        // and originVerifyName is always empty.
        JSONObject riskTrackEventData = new JSONObject();
        LogicUtil.jsonPut(riskTrackEventData, "payMethod", "newQuick");
        LogicUtil.jsonPut(riskTrackEventData, "quickPayId", TextUtils.isEmpty(riskTrackEventDataQuickPayId) ? "" : riskTrackEventDataQuickPayId);
        LogicUtil.jsonPut(riskTrackEventData, "bankId", originalParams.optString("bankId", ""));
        // Stored as the string "true" or "false", not as a boolean.
        LogicUtil.jsonPut(riskTrackEventData, "isRealNameUrsAccountId", BaseData.isRealName() ? "true" : "false");
        LogicUtil.jsonPut(riskTrackEventData, "systemReturnVerifyName", policy.baseVerifyItem);
        LogicUtil.jsonPut(riskTrackEventData, "originVerifyName",
                "");
        LogicUtil.jsonPut(riskTrackEventData, "switchVerifyName", policy.switchVerifyItem);
        JSONArray verifyItemsTrack = new JSONArray();
        JSONObject currentPolicySummary = new JSONObject();
        LogicUtil.jsonPut(currentPolicySummary, "name", policy.baseVerifyItem);
        verifyItemsTrack.put(currentPolicySummary);
        LogicUtil.jsonPut(riskTrackEventData, "verifyItems", verifyItemsTrack);
        return riskTrackEventData;
    }


    /**
     * Maps the policy's baseVerifyItem name onto a field of res.riskType, creating riskType when
     * absent; riskFromVerify and fromBaseVerify are set for every item, while an unknown or null
     * item sets nothing else. Example: "QUICK_PAY_SMS" puts the name into smsContent and sets
     * isQuickPayMobile to true.
     */
    public static void fillRiskTypeByVerifyPolicy(NewBaseResponse<?> res, BaseVerifyPolicy baseVerifyPolicy) {
        if (res.riskType == null) {
            res.riskType = new RiskChallengeType();
        }
        res.riskFromVerify = true;
        res.riskType.fromBaseVerify = true;
        if ("PAY_PASSWORD".equals(baseVerifyPolicy.baseVerifyItem)) {
            res.riskType.pwd = baseVerifyPolicy.baseVerifyItem;
        } else if ("SHORT_PAY_PASSWORD".equals(baseVerifyPolicy.baseVerifyItem)) {
            res.riskType.shortPwd = baseVerifyPolicy.baseVerifyItem;
        } else if ("SMS".equals(baseVerifyPolicy.baseVerifyItem) ||
                "MOBILE_SMS".equals(baseVerifyPolicy.baseVerifyItem) ||
                "QUICK_PAY_SMS".equals(baseVerifyPolicy.baseVerifyItem)) {
            res.riskType.smsContent = baseVerifyPolicy.baseVerifyItem;
            // 快捷支付短信需标记为快捷支付手机号
            if ("QUICK_PAY_SMS".equals(baseVerifyPolicy.baseVerifyItem)) {
                res.riskType.isQuickPayMobile = true;
            }
        } else if ("FACE_RECOGNITION".equals(baseVerifyPolicy.baseVerifyItem)) {
            res.riskType.faceType = baseVerifyPolicy.baseVerifyItem;
        } else if ("BIOMETRICS".equals(baseVerifyPolicy.baseVerifyItem)) {
            // An existing fingerprint object is kept; a new one copies the three fingerprint flags
            // from PayData.
            if (res.riskType.fingerPrint == null) {
                res.riskType.fingerPrint = new FingerprintDto();
                res.riskType.fingerPrint.isCanSetFingerprintPay = PayData.isCanSetFingerprintPay;
                res.riskType.fingerPrint.isCanUseFingerprintPay = PayData.isCanUseFingerprintPay;
                res.riskType.fingerPrint.isOpenFingerprintPay = PayData.isOpenFingerprintPay;
            }
        } else if ("MOBILE_VVC".equals(baseVerifyPolicy.baseVerifyItem)) {
            res.riskType.voiceContent = baseVerifyPolicy.baseVerifyItem;
        } else if ("QUICK_PAY_VVC".equals(baseVerifyPolicy.baseVerifyItem)) {
            res.riskType.voiceQPContent = baseVerifyPolicy.baseVerifyItem;
            res.riskType.isQuickPayMobile = true;
        } else if ("RISK_VERIFY_FACE_RECOGNITION".equals(baseVerifyPolicy.baseVerifyItem)) {
            if (res.riskType.riskVerify == null) {
                res.riskType.riskVerify = new RiskVerify();
            }
            // The face-detect url and message are copied only when related info is present;
            // otherwise the RiskVerify object is left as it was.
            if (baseVerifyPolicy.baseItemRelateInfo != null) {
                res.riskType.riskVerify.riskVerifyFaceDetectUrl = baseVerifyPolicy.baseItemRelateInfo.riskVerifyFaceDetectUrl;
                res.riskType.riskVerify.riskVerifyFaceDetectMsg = baseVerifyPolicy.baseItemRelateInfo.riskVerifyFaceDetectMsg;
            }
        } else if ("RISK_NOTICE".equals(baseVerifyPolicy.baseVerifyItem)) {
            if (res.riskType.riskNotice == null) {
                res.riskType.riskNotice = new RiskNotice();
            }
            // Same rule for the notice token and message.
            if (baseVerifyPolicy.baseItemRelateInfo != null) {
                res.riskType.riskNotice.riskNoticeToken = baseVerifyPolicy.baseItemRelateInfo.riskNoticeToken;
                res.riskType.riskNotice.riskNoticeMsg = baseVerifyPolicy.baseItemRelateInfo.riskNoticeMsg;
            }
        }
    }

}
