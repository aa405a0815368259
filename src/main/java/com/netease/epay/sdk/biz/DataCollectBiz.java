/*
 * Sends one monitoring event to the data_collect.htm endpoint and ignores the reply. execute asks
 * the optional DataProvider for a JSON payload. startRequest adds bizType, the shared
 * BaseData.crosId and any non-empty errorCode or errorMsg to that payload. It then nests the
 * payload as "monitorData" next to the "event" name built by prepareParams. Both network callbacks
 * are empty, so callers get no success or failure signal.
 */
package com.netease.epay.sdk.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public abstract class DataCollectBiz {
    public interface DataProvider {
        JSONObject provideData();
    }

    private final String event;
    private final DataProvider dataProvider;

    protected String errorCode;
    protected String errorMsg;

    public DataCollectBiz(String event) {
        this(event,null);
    }

    public DataCollectBiz(String event, DataProvider dataProvider) {
        this.event = event;
        this.dataProvider = dataProvider;
    }

    public void execute(final FragmentActivity activity) {
        // provideData is called only when a provider was given; otherwise startRequest receives
        // null and starts from an empty object.
        startRequest(activity,dataProvider!=null?dataProvider.provideData():null);
    }


    protected JSONObject prepareParams(){
        JSONObject jsonObject = new JsonBuilder().build();

        LogicUtil.jsonPut(jsonObject, "event", event);

        return jsonObject;
    }

    protected void startRequest(final FragmentActivity activity, JSONObject monitorData) {
        if (monitorData == null) {
            monitorData = new JSONObject();
        }
        // The base getBizType returns null; subclasses may override it to supply a value.
        LogicUtil.jsonPut(monitorData, "bizType", getBizType());
        LogicUtil.jsonPut(monitorData, "crosId", BaseData.crosId);
        // errorCode and errorMsg are added only when non-empty; this class never assigns them
        // itself.
        if (!TextUtils.isEmpty(errorCode)){
            LogicUtil.jsonPut(monitorData, "errorCode", errorCode);
        }
        if (!TextUtils.isEmpty(errorMsg)){
            LogicUtil.jsonPut(monitorData, "errorMsg", errorMsg);
        }
        JSONObject jsonObject = prepareParams();
        LogicUtil.jsonPut(jsonObject, "monitorData", monitorData);
        HttpClient.startRequest("data_collect.htm", jsonObject, false, activity,new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object body) {

            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {

            }
        },false);
    }

    protected String getBizType(){
        return null;
    }
}
