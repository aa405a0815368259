/*
 * Holds the verify items and the risk data of the chosen way to pay. RiskVerifyDataCollectInfo can
 * write itself into an outgoing JSON request.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The verify items of the chosen way to pay, and the risk data the pay requests carry.
 */
public class VerifyPolicys {
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;
    public RiskVerifyDataCollectInfo riskVerifyDataCollectInfo;

    public static class RiskVerifyDataCollectInfo {
        public String payMethod;
        public String needVerifyNumber;
        public String nowVerifyNumber;
        public String systemReturnVerifyName;
        public String payOpenVerify;

        /**
         * Puts this data under "riskVerifyDataCollectInfo" into the request.
         */
        public void jsonPutObj(JSONObject obj) {
            // A fresh object on each call, so the nested values are the fields as they are at the
            // time of the call; the five keys are the field names.
            JSONObject info = new JSONObject();
            LogicUtil.jsonPut(info, "payMethod", payMethod);
            LogicUtil.jsonPut(info, "needVerifyNumber", needVerifyNumber);
            LogicUtil.jsonPut(info, "nowVerifyNumber", nowVerifyNumber);
            LogicUtil.jsonPut(info, "systemReturnVerifyName", systemReturnVerifyName);
            LogicUtil.jsonPut(info, "payOpenVerify", payOpenVerify);
            // Nested, not flattened: the five values sit inside obj under this one key, not at
            // obj's top level.
            LogicUtil.jsonPut(obj, "riskVerifyDataCollectInfo", info);
        }
    }
}
