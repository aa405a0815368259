/*
 * Looks up a secret string per business type and caches every secret returned by
 * get_sdk_secret.htm in the shared BaseData.secretMap. A cached entry answers a callback at once.
 * Otherwise the request sends businessType, and on success every returned businessType/secret pair
 * is stored. onSuccess is then called for each entry that matches the requested type.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.CommonSecretData;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSecretBiz {
    public interface Callback {
        void onSuccess(String secret);

        void onFail();
    }

    public void execute() {
        // With a null type and no callback the cache is skipped; the call only refreshes
        // secretMap.
        execute(null, null);
    }

    public void execute(final String businessType, final Callback callback) {
        // The cache answers only when a callback exists and the map already holds the key.
        if (BaseData.secretMap != null && callback != null && BaseData.secretMap.containsKey(businessType)) {
            callback.onSuccess(BaseData.secretMap.get(businessType));
            return;
        }
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "businessType", businessType);
        HttpClient.startRequest("get_sdk_secret.htm", jsonObject, false, null, new NetCallback<CommonSecretData>(){

            @Override
            public void success(FragmentActivity activity, CommonSecretData secretData) {
                // A null body or an empty or missing list is reported as onFail.
                if (secretData != null && secretData.sdkSecretInfoList != null && secretData.sdkSecretInfoList.size() > 0) {
                    if (BaseData.secretMap == null) {
                        BaseData.secretMap = new HashMap<>();
                    }
                    for (CommonSecretData.Secret secret : secretData.sdkSecretInfoList) {
                        BaseData.secretMap.put(secret.businessType, secret.secret);
                        // If no returned entry matches businessType, the callback gets neither
                        // onSuccess nor onFail. If several entries match, onSuccess fires once per
                        // match.
                        if (secret.businessType.equals(businessType)) {
                            if (callback != null) {
                                callback.onSuccess(secret.secret);
                            }
                        }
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
        });
    }
}
