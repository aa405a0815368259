/*
 * Runnable that picks a reachable OCR host, builds and signs a request for the given action and
 * params, and posts it through TXCHttp. Replies reach the caller's listener through a
 * LoggingJsonDataListener. If building the body or headers throws NetworkException, the error is
 * logged, no request is sent and the listener's onFailed gets the message directly.
 */
package com.tencent.ocr.sdk.net;

import android.text.TextUtils;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.clip.OcrUtils;
import com.tencent.ocr.sdk.utils.SdkLog;

import java.util.HashMap;

public final class HostRequestTask implements Runnable {
    public final String action;
    public final String params;
    public final IJsonDataListener listener;

    public HostRequestTask(String action, String params, IJsonDataListener listener) {
        this.action = action;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Probes the primary host first, then the regional one; an empty string means neither
        // answered.
        String domain = OcrUtils.isHostReachable("ocr.tencentcloudapi.com") ? "ocr.tencentcloudapi.com" :
                (OcrUtils.isHostReachable("ocr.ap-guangzhou.tencentcloudapi.com") ? "ocr.ap-guangzhou.tencentcloudapi.com" : "");
        if (TextUtils.isEmpty(domain)) {
            if (SdkLog.Holder.instance.enabled) {
                AiLog.error("NetWorkManager", "all host get error!");
            }
            // When no host is reachable the request is still sent, to a fixed address, instead of
            // failing here.
            domain = "203.0.113.10";
        }
        String url = "https://" + domain;
        if (SdkLog.Holder.instance.enabled) {
            AiLog.error("NetWorkManager", "use current url: " + url);
        }

        try {
            // The auth headers are computed from this exact body, so the body is built first and
            // passed unchanged as the request data.
            String requestBody = OcrUtils.createRequestBody(action, params);
            HashMap<String, String> headerMap = OcrUtils.createAuthHeaders(requestBody);
            // The verify host stays the primary host name even when the URL uses the regional host
            // or the fixed address. Timeout 60000, two retries, and a backup URL go to the HTTP
            // library.
            NetWorkParam param = NetWorkParam.NetWorkParamBuilder.newBuilder()
                    .setUrl(url)
                    .setHttpMethod(HttpMethod.POST)
                    .setRequestData(requestBody)
                    .setGzip(false)
                    .setTimeOutTimes(60000)
                    .setRequestHeaders(headerMap)
                    .setRetryTimes(2)
                    .setHttpsVerifyHost("ocr.tencentcloudapi.com")
                    .setBackUpIpStringUrl("https://203.0.113.20")
                    .createNetWorkParam();
            LoggingJsonDataListener loggingJsonDataListener = new LoggingJsonDataListener(listener);
            TXCHttp.sendRequest(param, loggingJsonDataListener);
        } catch (NetworkException e) {
            SdkLog.Holder.instance.error(e.getMessage());
            listener.onFailed(e.getMessage());
        }
    }
}
