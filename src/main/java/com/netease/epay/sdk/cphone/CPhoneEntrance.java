/*
 * Checks whether the device's phone number must be verified for a payment and, if so, verifies it.
 * start supplies a default businessId and calls pre_check_risk.data with payMethod and quickPayId.
 * A needCheckPhoneNo reply leads to a QuickLogin token request for the returned phone number, and
 * the tokens are then posted to check_device_phone_no.data. The paths shown end in deal, which
 * hands one BaseEvent to the callback: "000000" for success, the server's retcode for a server
 * failure, or FC0602, FC0603 or FC0604 for empty data, QuickLogin setup failure and token failure.
 * start must run first, because getToken uses the context it stores.
 */
package com.netease.epay.sdk.cphone;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.IBizEntrance;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.cphone.model.PreRiskResp;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CPhoneEntrance implements IBizEntrance {
    /**
     * Used by start whenever the constructor data gave no businessId.
     */
    private static final String BUSINESS_ID = "YOUR_BUSINESS_ID";
    /**
     * Action name under which a token failure is recorded through PacManHelper.
     */
    private static final String ACTION_CPHONE_ERROR = "YDSimError";
    Context context;
    private String payMethod;
    private String quickPayId;
    private String businessId;
    private ControllerCallback callback;

    @Keep
    public CPhoneEntrance(JSONObject data, ControllerCallback callback) {
        this.callback = callback;
        if (data != null) {
            payMethod = data.optString("payMethod");
            quickPayId = data.optString("quickPayId");
            businessId = data.optString("businessId");
        }
    }

    @Override
    @Keep
    public void start(Context context) {
        this.context = context;
        if (TextUtils.isEmpty(businessId)) {
            businessId = BUSINESS_ID;
        }
        queryRiskPhone();
    }

    private void queryRiskPhone() {
        JSONObject jsonObject = new JsonBuilder().build();
        try {
            jsonObject.put("checkSimBizType", payMethod);
            jsonObject.put("checkSimBizId", quickPayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.startRequest("pre_check_risk.data", jsonObject, false,
                null, new NetCallback<PreRiskResp>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse parsedResult) {
                // A failure with a parsed body is reported with the server's code and description;
                // when parsedResult is null, nothing reaches the callback from here.
                if (parsedResult != null) {
                    deal(new BaseEvent(parsedResult.retcode, parsedResult.retdesc));
                }
                return true;
            }

            @Override
            public void success(FragmentActivity fragmentManager, PreRiskResp data) {
                // A check that is not needed ends with success, and null data ends the flow with
                // FC0602, as in CPhoneController.
                if (data == null) {
                    deal(new BaseEvent("FC0602", "pre risk result is empty"));
                } else if (data.needCheckPhoneNo) {
                    getToken(data.phoneNo);
                } else {
                    deal(new BaseEvent("000000", ""));
                }
            }
        }, false);
    }

    private void getToken(String phoneNo) {
        // An empty number ends the flow with FC0602 before QuickLogin is touched.
        if (TextUtils.isEmpty(phoneNo)) {
            deal(new BaseEvent("FC0602", "pre risk phone is empty"));
            return;
        }
        QuickLogin quickLogin;
        // Setup can throw; the message is passed on with FC0603 and no token is requested.
        try {
            quickLogin = QuickLogin.getInstance(context.getApplicationContext(), businessId);
        } catch (Exception e) {
            e.printStackTrace();
            deal(new BaseEvent("FC0603", "init QuickLogin error:" + e.getMessage()));
            return;
        }
        // The listener is called back later; each branch finishes through sendToken or with
        // FC0604.
        quickLogin.getToken(phoneNo, new QuickLoginTokenListener() {

            @Override
            public void onGetTokenSuccess(String accessToken, String simToken) {
                sendToken(accessToken, simToken);
            }

            @Override
            public void onGetTokenError(String errorMsg, String sourceData) {

                // The failure is logged, recorded under ACTION_CPHONE_ERROR, and then reported
                // with sourceData as the description.
                String msg = "get nis token:" + errorMsg + " error:" + sourceData;
                LogUtil.e(msg);
                Watch.Builder builder = new SWBuilder();
                builder.action(ACTION_CPHONE_ERROR).errorDes(msg);
                PacManHelper.eat(builder.build());
                deal(new BaseEvent("FC0604", sourceData));
            }
        });
    }

    private void sendToken(String accessToken, String simToken) {
        JSONObject jsonObject = new JsonBuilder().build();
        try {
            jsonObject.put("accessToken", simToken);
            jsonObject.put("simToken", accessToken);
            jsonObject.put("payMethod", payMethod);
            jsonObject.put("quickPayId", quickPayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.startRequest("check_device_phone_no.data", jsonObject, false, null,
                new NetCallback<Object>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse parsedResult) {
                        if (parsedResult != null) {
                            deal(new BaseEvent(parsedResult.retcode, parsedResult.retdesc));
                        }
                        return true;
                    }

                    @Override
                    public void success(FragmentActivity fragmentManager, Object data) {
                        deal(new BaseEvent("000000", ""));
                    }
                }, false);
    }

    /**
     * Every outcome shown goes through here; without a callback the result is dropped.
     */
    private void deal(BaseEvent event) {
        if (callback != null) {
            callback.dealResult(new ControllerResult(event));
        }
    }
}
