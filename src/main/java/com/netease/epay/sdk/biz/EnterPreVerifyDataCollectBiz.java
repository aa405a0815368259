/*
 * Reports entry into pre-verification as a data-collection event. The five-argument execute packs
 * the cashier name, pay method, verified items, system-returned verify name and amount into a
 * fresh JSON object. It passes that object straight to startRequest, so any DataProvider given to
 * the constructor is not consulted on this path.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class EnterPreVerifyDataCollectBiz extends DataCollectBiz{
    public EnterPreVerifyDataCollectBiz(String event) {
        super(event);
    }

    public void execute(final FragmentActivity activity, String cashierName, String payMethod, String systemReturnVerifyName, String verifiedItems, String payAmount) {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject,"cashierName",cashierName);
        LogicUtil.jsonPut(jsonObject,"payMethod",payMethod);
        LogicUtil.jsonPut(jsonObject,"verifiedItems",verifiedItems);
        LogicUtil.jsonPut(jsonObject,"systemReturnVerifyName",systemReturnVerifyName);
        LogicUtil.jsonPut(jsonObject,"payAmount",payAmount);
        startRequest(activity,jsonObject);
    }

    public EnterPreVerifyDataCollectBiz(String event, DataProvider dataProvider) {
        super(event, dataProvider);
    }
}
