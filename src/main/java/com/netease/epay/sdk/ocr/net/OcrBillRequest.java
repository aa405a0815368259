/*
 * Sends an HTTP request built from a parameter map, ignoring the response, and records analytics
 * data points. The two methods share no state and can be called in any order.
 */
package com.netease.epay.sdk.ocr.net;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * http请求与数据埋点
 */
@Keep
public class OcrBillRequest {

    public void call(FragmentActivity host, String url, Map params) {
        JSONObject jsonObject = null;
        // A JSONObject is built only when the map has entries, so a null or empty map leaves
        // jsonObject null when the channel tag is put.
        if (params != null && params.size() > 0) {
            jsonObject = new JSONObject(params);
        }

        LogicUtil.jsonPut(jsonObject, "callChannel", "EPAYSDK");
        // The success handler is empty, so the response data is not used here.
        HttpClient.startRequest(url, new JsonBuilder().build(jsonObject), false, host, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity host, Object data) {
            }
        }, false);
    }


    public void dataCollect(String category, String eventId, String label, Map<String, String> attrs) {
        DataPointWrapper dataPointWrapper = new SdkDataPointWrapper();
        // Each data point gets a fixed bizType attribute appended after the caller's attrs.
        dataPointWrapper.category(category)
                .eventId(eventId)
                .label(label)
                .attrs(attrs)
                .appendAttrs("bizType", "内嵌epaysdk");

        DataCollect.append(dataPointWrapper.build());
    }
}
