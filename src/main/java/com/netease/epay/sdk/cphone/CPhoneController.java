/*
 * Runs a SIM phone-number check as a controller that reports its outcome to the callback as a
 * BaseEvent. start sets a default business id and posts pre_check_risk.data. When that response
 * asks for a check, its phone number goes to the IQuickLoginService registered in the constructor,
 * and the tokens the service returns are posted to check_device_phone_no.data. Every outcome, from
 * either request or the token service, goes through deal. Failures before the device check also
 * send a OnePass VERIFY failure record, and token errors add a Watch report.
 */
package com.netease.epay.sdk.cphone;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IQuickLoginService;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.cphone.biz.OnePassFailedDataCollectBiz;
import com.netease.epay.sdk.cphone.model.CheckDevicePhoneResp;
import com.netease.epay.sdk.cphone.model.PreRiskResp;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.nis.quicklogin.QuickLogin;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPhoneController extends BaseController {
    /**
     * Fallback business id that start puts in place when the arguments carry none or an empty one.
     */
    private static final String BUSINESS_ID = "86f0792b327d470bba2f34e79d8c927b";
    private String payMethod;
    private String quickPayId;
    private String businessId;
    /**
     * Defaults to -1 when the key is absent, but stays 0 when the whole argument object is null;
     * getToken passes it on unchanged.
     */
    private int timeout;
    /**
     * Assigned by start before any request is sent; getToken hands it to the quick-login service.
     */
    Context context;
    private static final String ACTION_CPHONE_ERROR = "YDSimError";

    @Keep
    public CPhoneController(JSONObject argusJson, ControllerCallback callback) throws JSONException {
        super(argusJson, callback);

        // A new QuickLoginHandler is registered each time a controller is built; getToken looks
        // the service up through ApiProxyManager instead of keeping this instance.
        ApiProxyManager.get().register(IQuickLoginService.class, new QuickLoginHandler());

        if (argusJson != null) {
            // optString returns an empty string for missing keys, so only a null argusJson leaves
            // these fields null.
            payMethod = argusJson.optString("payMethod");
            quickPayId = argusJson.optString("quickPayId");
            businessId = argusJson.optString("businessId");
            timeout = argusJson.optInt("timeout", -1);
        }
    }

    /**
     * Copies every field of every brace-delimited fragment that parses into the builder under a YD
     * prefix; msg text holding {"code":"-1","desc":"x"} yields YDcode=-1 and YDdesc=x. The lazy
     * pattern stops at the first closing brace, and dot does not cross line breaks, so
     * {"a":{"b":1}} matches only {"a":{"b":1}, which fails to parse and is skipped.
     */
    private void extractJsonData(String input, Watch.Builder builder) {
        // 使用正则表达式提取所有符合JSON格式的部分
        Pattern pattern = Pattern.compile("\\{.*?\\}");
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            String jsonString = matcher.group();
            JSONObject jsonObject;

            // A fragment that is not valid JSON is dropped, and scanning moves on to the next
            // match.
            try {
                // 尝试解析每个JSON段
                jsonObject = new JSONObject(jsonString);

                // 将每个字段传递给builder
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.extra("YD" + key, jsonObject.optString(key));
                }
            } catch (Exception e) {
                // 如果解析中出现异常，表明某个JSON段有问题
            }
        }
    }

    /**
     * Sole exit for every branch: the event is wrapped in a ControllerResult for the callback, and
     * with no callback the outcome is lost.
     */
    @Override
    public void deal(BaseEvent baseEvent) {
        if (callback != null) {
            callback.dealResult(new ControllerResult(baseEvent));
        }
    }

    @Override
    @Keep
    public void start(Context context) {
        this.context = context;

        // isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(businessId)) {
            businessId = BUSINESS_ID;
        }

        queryRiskPhone();
    }

    private void queryRiskPhone() {
        // If argusJson was null, payMethod and quickPayId are null, and JSONObject.put with a null
        // value removes the key instead of storing it.
        JSONObject argusJson = new JsonBuilder().build();

        try {
            argusJson.put("checkSimBizType", payMethod);
            argusJson.put("checkSimBizId", quickPayId);
        } catch (JSONException e) {
            // A JSONException is logged under EP1702, and the request is still sent with whatever
            // was added.
            ExceptionUtil.handleException(e, "EP1702");
        }

        HttpClient.startRequest("pre_check_risk.data"
                , argusJson
                , false
                , null
                , new NetCallback<PreRiskResp>() {
                    @Override
                    public void success(FragmentActivity host, PreRiskResp result) {

                        // A check that is not needed is reported as "000000", and a null result
                        // ends the flow with FC0602.
                        if (result == null) {
                            deal(new BaseEvent("FC0602", "pre risk result is empty"));
                        } else if (result.needCheckPhoneNo) {
                            // The returned phoneNo is not validated here; getToken rejects an
                            // empty one.
                            getToken(result.phoneNo);
                        } else {
                            deal(new BaseEvent("000000", ""));
                        }
                    }

                    // Any server failure records a OnePass failure first; with null failureInfo
                    // only that record is made and no event reaches the callback, and true is
                    // returned in every case.
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse failureInfo) {
                        trackOnePassFailedEvenet();
                        if (failureInfo != null) {
                            deal(new BaseEvent(failureInfo.retcode, failureInfo.retdesc));
                        }
                        return true;
                    }
                }
                , false);
    }

    private void getToken(String phoneNo) {
        // An empty number ends the flow with FC0602 after a Sentry upload under EP1704_P; here the
        // failure record follows deal instead of preceding it.
        if (TextUtils.isEmpty(phoneNo)) {
            ExceptionUtil.uploadSentry("EP1704_P");
            deal(new BaseEvent("FC0602", "pre risk phone is empty"));
            trackOnePassFailedEvenet();
        } else {
            // businessId, phoneNo and timeout pass through unchanged, and on success both tokens
            // go straight to sendToken in the same order.
            ApiProxyManager.get().visit(IQuickLoginService.class).getToken(context,
                    businessId, phoneNo, timeout,
                    new IQuickLoginService.Callback() {
                        @Override
                        public void onGetTokenSuccess(String simToken, String accessToken) {
                            sendToken(simToken, accessToken);
                        }

                        @Override
                        public void onGetTokenError(String token, String msg) {
                            trackOnePassFailedEvenet();
                            // For example, token t1 and msg timeout give get nis token:t1
                            // error:timeout, which is both logged and used as the report
                            // description.
                            String errorMsg = "get nis token:" + token + " error:" + msg;
                            LogUtil.e(errorMsg);

                            // The report carries the raw token, the message, the quick-login SDK
                            // version and every field parsed from msg, is tagged FC0604 and goes
                            // to PacManHelper.eat before the callback gets FC0604 with the raw
                            // msg.
                            Watch.Builder builder = new SWBuilder();
                            builder.action(ACTION_CPHONE_ERROR).errorDes(errorMsg);
                            builder.extra("YDToken", token)
                                    .extra("YDMsg", msg)
                                    .extra("YDSdkVersion", getSdkVersion());
                            extractJsonData(msg, builder);
                            PacManHelper.eat(builder.errorCode("FC0604").build());
                            deal(new BaseEvent("FC0604", msg));

                        }

                        @Override
                        public void onInitError(Exception e) {
                            trackOnePassFailedEvenet();
                            ExceptionUtil.handleException(e, "EP1701_P");
                            // Initialization failure maps to FC0603 with the exception message
                            // appended, after handling under EP1701_P.
                            deal(new BaseEvent("FC0603", "init QuickLogin error:" + e.getMessage()));
                        }

                        private String getSdkVersion() {
                            // Catching Throwable lets any error from the QuickLogin SDK, linkage
                            // errors included, fall back to unknown without breaking the error
                            // report.
                            try {
                                return QuickLogin.getInstance().getSDKVersion();
                            } catch (Throwable e) {
                                return "unknown";
                            }
                        }
                    });
        }
    }

    private void sendToken(String simToken, String accessToken) {
        // Body holds both tokens plus payMethod and quickPayId; a JSONException is logged under
        // EP1703 and the request still goes out.
        JSONObject argusJson = new JsonBuilder().build();

        try {
            argusJson.put("accessToken", accessToken);
            argusJson.put("simToken", simToken);
            argusJson.put("payMethod", payMethod);
            argusJson.put("quickPayId", quickPayId);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1703");
        }

        HttpClient.startRequest("check_device_phone_no.data"
                , argusJson
                , false
                , null
                , new NetCallback<CheckDevicePhoneResp>() {
                    @Override
                    public void success(FragmentActivity host, CheckDevicePhoneResp result) {
                        // checkSuccess alone picks the code: 000000 when true, FC0605 with an
                        // empty description when false.
                        if (result.checkSuccess) {
                            deal(new BaseEvent("000000", ""));
                        } else {
                            deal(new BaseEvent("FC0605", ""));
                        }
                    }

                    // Unlike the pre-risk request, no OnePass failure record is sent here; server
                    // codes pass straight to the callback, and a null failureInfo produces no
                    // event.
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse failureInfo) {
                        if (failureInfo != null) {
                            deal(new BaseEvent(failureInfo.retcode, failureInfo.retdesc));
                        }
                        return true;
                    }
                }
                , false);
    }


    /**
     * Sends a VERIFY record whose provider builds
     * {"result":"FAILED","verifyItems":[{"name":"MOBILE_LOCAL","result":false,"source":"epay"}]};
     * any exception while building or executing it is only logged, so the flow still reaches its
     * deal call.
     */
    private void trackOnePassFailedEvenet() {
        try {
            new OnePassFailedDataCollectBiz("VERIFY", new DataCollectBiz.DataProvider() {
                @Override
                public JSONObject provideData() {
                    JSONObject json = new JSONObject();
                    LogicUtil.jsonPut(json, "result", "FAILED");
                    //本机号码
                    JSONObject jsonObject = new JSONObject();

                    LogicUtil.jsonPut(jsonObject, "name", "MOBILE_LOCAL");
                    LogicUtil.jsonPut(jsonObject, "result", Boolean.FALSE);
                    LogicUtil.jsonPut(jsonObject, "source", "epay");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    LogicUtil.jsonPut(json, "verifyItems", jsonArray);
                    return json;
                }
            }).execute(null);
        } catch (Exception e) {
            LogUtil.e("CPhone", "VERIFY exception: %s", e);
        }
    }
}
