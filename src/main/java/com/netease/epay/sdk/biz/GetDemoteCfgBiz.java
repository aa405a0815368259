/*
 * Fetches a DemoteCfgData configuration from get_demote_config.htm and caches it in the shared
 * BaseData.sCfgData. The request body is built lazily in getJsonObject from device, app and SDK
 * version data. onBodyJson decodes the body's "config" string with Gson. On success the result is
 * cached and its launch-event part is written under the app's private files directory. The outcome
 * is then reported through the optional Callback.
 */
package com.netease.epay.sdk.biz;

import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.LaunchEventHelper;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.model.JsonBuilder;

import java.io.File;

import org.json.JSONObject;

public class GetDemoteCfgBiz {

    /**
     * Returns silently when either argument is null. Any error while creating the directory or
     * writing the config is caught and printed, so persisting the config cannot break the success
     * callback.
     */
    private void resetConfigFiles(FragmentActivity activity, DemoteCfgData demoteCfgData) {
        if (activity == null || demoteCfgData == null) {
            return;
        }
        try {
            File file = activity.getFilesDir();
            File cacheDir = new File(file, ".epay_config");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            if (demoteCfgData.launchEventConfig != null) {
                // Only the launch-event part of the config is written to disk here; the rest stays
                // in memory in sCfgData.
                LaunchEventHelper.updateConfig(cacheDir, demoteCfgData.launchEventConfig);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public interface Callback {
        void onSuccess(DemoteCfgData demoteCfgData);

        void onFail();
    }

    public void execute(FragmentActivity activity) {
        // With no callback the cache check in the next overload is skipped, so this always makes a
        // fresh request and overwrites sCfgData on success.
        execute(activity, null);
    }

    public void execute(FragmentActivity activity, Callback callback) {
        // A cached config is reused only when there is a callback to receive it.
        if (BaseData.sCfgData != null && callback != null) {
            callback.onSuccess(BaseData.sCfgData);
            return;
        }

        HttpClient.startRequest("get_demote_config.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                // This runs when the request asks for its parameters, so getNewFp is invoked
                // before the body is assembled.
                BaseData.getNewFp(activity,false);

                JsonBuilder jsonBuilder = new JsonBuilder();
                JSONObject jsonObject = jsonBuilder.addNoSession().build();

                JSONObject ruleDataSource = new JSONObject();
                JSONObject deviceObj = new JSONObject();
                LogicUtil.jsonPut(deviceObj,"platform","Android");
                LogicUtil.jsonPut(deviceObj,"model", Build.MODEL);
                LogicUtil.jsonPut(deviceObj,"version", String.valueOf(Build.VERSION.SDK_INT));
                LogicUtil.jsonPut(deviceObj,"manufacturer", Build.MANUFACTURER);
                JSONObject appObj = new JSONObject();
                LogicUtil.jsonPut(appObj,"version", BaseData.appVersionFromSelf);
                LogicUtil.jsonPut(appObj,"buildVersion", BaseData.appVersionCodeFromSelf);
                LogicUtil.jsonPut(appObj,"id", BaseData.appId);
                LogicUtil.jsonPut(ruleDataSource,"device", deviceObj);
                LogicUtil.jsonPut(ruleDataSource,"app", appObj);
                //sdkVersion
                String sdkVersionInfo = "android7.13.5".replace("android", "");
                LogicUtil.jsonPut(ruleDataSource,"sdkVersion",sdkVersionInfo);

                LogicUtil.jsonPut(jsonObject, "ruleDataSource", ruleDataSource);
                return jsonObject;
            }
        }, false, activity, new NetCallback<DemoteCfgData>() {
            @Override
            public void success(FragmentActivity activity, DemoteCfgData demoteCfgData) {
                // A null parsed body counts as failure: nothing is cached or written, and onFail
                // is called.
                if (demoteCfgData != null) {
                    BaseData.sCfgData = demoteCfgData;
                    resetConfigFiles(activity, demoteCfgData);
                    if (callback != null) {
                        callback.onSuccess(demoteCfgData);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
                if (callback != null) {
                    callback.onFail();
                }
                return true;
            }

            @Override
            public DemoteCfgData onBodyJson(String bodyString) {
                try {
                    JSONObject jsonBody = new JSONObject(bodyString);
                    String config = jsonBody.optString("config");
                    if (!TextUtils.isEmpty(config)) {
                        return SdkGson.getGson().fromJson(config, DemoteCfgData.class);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP1828");
                }
                return super.onBodyJson(bodyString);
            }
        }, 0);

    }
}
