/*
 * Gathers risk-control data about the device and the password entry of the current payment, then
 * uploads it to upload_risk_info.htm without using the reply. The data come from global state:
 * cold-start time from EpayInitProvider, boot time and battery from RiskUtils, the order id of the
 * top controller bus, and the password timestamps and touch records kept in PayData and BaseData.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.RiskUtils;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.provider.EpayInitProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRiskPrePay {

    /**
     * These values are passed as payType to upload and sent as pay_type.
     */
    public static final String PAY_TYPE_PWD = "pay_pwd";
    public static final String PAY_TYPE_BIND = "pay_bind";
    public static final String PAY_TYPE_SMS = "pay_sms";
    public static final String PAY_TYPE_FP = "pay_fp";

    public void upload(Activity activity, String payType) {

        JSONObject jsonObject = new JsonBuilder().build();
        JSONObject riskInfo = new JSONObject();
        try {
            // 冷启动时间
            riskInfo.put("cold_start_time", String.valueOf(EpayInitProvider.getColdTimeStamp()));
            // 系统启动时间
            riskInfo.put("recent_sys_start_time", String.valueOf(RiskUtils.bootTime()));
            // 电池电量
            riskInfo.put("current_battery", RiskUtils.getBatteryInfo(activity));
            // 支付方式
            riskInfo.put("pay_type", payType);
            riskInfo.put("orderId", ControllerRouter.getTopBus().orderId);
            // 密码输入时间
            List<String> enterPwdTimeList = PayData.pwdInputTimeStamps;
            // Empty or null timestamp lists are left out rather than sent as empty arrays.
            if (enterPwdTimeList != null && enterPwdTimeList.size() > 0) {
                JSONArray enterPwd = new JSONArray();
                for (String time : PayData.pwdInputTimeStamps) {
                    enterPwd.put(time);
                }
                riskInfo.put("enter_pwd_time", enterPwd);
            }

            // 密码删除时间
            List<String> delPwdTimeList = PayData.pwdDelTimeStamps;
            if (delPwdTimeList != null && delPwdTimeList.size() > 0) {
                JSONArray delPwd = new JSONArray();
                for (String time : PayData.pwdDelTimeStamps) {
                    delPwd.put(time);
                }
                riskInfo.put("delete_pwd_time", delPwd);
            }

            // 点击事件记录
            JSONArray clickRecords = BaseData.riskTouchArray;
            if (clickRecords != null) {
                riskInfo.put("click_records", clickRecords);
            }

            riskInfo.put("type", "PayOpt");

            jsonObject.put("riskInfo", riskInfo);

        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1910");
        }

        // No activity is given and the success callback is empty, so the upload's outcome is not
        // used.
        HttpClient.startRequest("upload_risk_info.htm", jsonObject, false, null, new NetCallback<Object>() {

            @Override
            public void success(FragmentActivity fragmentActivity, Object data) {
            }
        }, false);
    }
}
