package com.netease.epay.sdk.h5c.http;

import android.text.TextUtils;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.monitor.NetMonitorDemoteTrigger;
import com.netease.epay.sdk.base.netcookie.JavaNetCookieJar;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.msg.H5cRequestMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import g.h.d.c.a0;
import g.h.d.c.b0;
import g.h.d.c.c0;
import g.h.d.c.e_2;
import g.h.d.c.f0.d;
import g.h.d.c.f_2;
import g.h.d.c.s;
import g.h.d.c.t;
import g.h.d.c.v;
import g.h.d.c.w;
import g.h.d.c.z;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

    private static w okHttpClient;
    private static String userAgent;

    private synchronized static w getOkHttpClient() {
        if (okHttpClient == null) {
            w.b builder = new w.b();
            builder.e(new JavaNetCookieJar());    // 添加cookie管理
            okHttpClient = builder.c();
        }
        return okHttpClient;
    }

    public static void setH5cUserAgent(String ua) {
        userAgent = ua;
    }


    public static void request(final H5cWebView webView, H5cRequestMsg msg, final JsCallback h5AjaxCallback) {
        getOkHttpClient(); // init okHttpClient
        e_2 call = getOkHttpClient().r(H5cRequestHelper.createRequest(msg));
        call.N(H5cRequestHelper.buildCallback(webView, h5AjaxCallback));
    }

    private final static f_2 NO_CALLBACK = new f_2() {
        @Override
        public void onFailure(e_2 call, IOException e) {
            LogUtil.e("HttpUtil http request failed", e);
        }

        @Override
        public void onResponse(e_2 call, b0 response) throws IOException {
            LogUtil.d("HttpUtil http request success: " + response.K() + " " + response.Q());
        }
    };

    private static class H5cRequestHelper {
        private static final v MEDIA_TYPE = v.d("application/x-www-form-urlencoded; charset=UTF-8");

        public static f_2 buildCallback(final H5cWebView webView, final JsCallback h5AjaxCallback) {
            if (h5AjaxCallback == null) {
                return NO_CALLBACK;
            }
            return new OkhttpCallback(h5AjaxCallback, webView);
        }

        private static class OkhttpCallback implements f_2 {
            private final JsCallback h5AjaxCallback;
            private final H5cWebView webView;

            public OkhttpCallback(JsCallback h5AjaxCallback, H5cWebView webView) {
                this.h5AjaxCallback = h5AjaxCallback;
                this.webView = webView;
            }

            private void success(final int status, final String statusText, final JSONObject headers, final String data) {
                final FinanceRep financeRep = FinanceRep.createRep(0, "h5cAjax");
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "data", data);
                LogicUtil.jsonPut(json, "status", status);
                LogicUtil.jsonPut(json, "statusText", statusText);
                LogicUtil.jsonPut(json, "headers", headers);
                financeRep.result = json;

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        h5AjaxCallback.confirm(financeRep);
                    }
                });
            }

            private JSONObject toJsonHeaders(s headers) {
                if (headers == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < headers.h(); i++) {
                    LogicUtil.jsonPut(jsonObject, headers.f(i), headers.i(i));
                }
                return jsonObject;
            }

            @Override
            public void onFailure(e_2 call, IOException e) {
                String msg = e == null ? "no message" : e.getMessage();
                success(-1, msg, null, null);

                try {
                    NetMonitorDemoteTrigger.maybeCollectNetworkInfo(webView != null ? webView.getContext().getApplicationContext() : null, e);
                } catch (Throwable t) {
                }
            }

            @Override
            public void onResponse(e_2 call, b0 response) throws IOException {
                int status = response.K();
                String statusMessage = response.Q();
                c0 body = response.k();
                s headers = response.O();
                String data = body == null ? null : body.R();
                success(status, statusMessage, toJsonHeaders(headers), data);
            }
        }

        private static z createRequest(H5cRequestMsg messageRequest) {
            t.a urlBuilder = t.r(messageRequest.getUrl()).p();
            Map<String, String> params = messageRequest.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.a(entry.getKey(), entry.getValue());
                }
            }

            String method = messageRequest.getMethod().toUpperCase();
            a0 body = null;
            if ("POST".equals(method)) {
                body = a0.create(MEDIA_TYPE, messageRequest.getBody());
            }

            Map<String, String> headers = messageRequest.getHeaders();

            s.a headerBuilder = new s.a();

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    headerBuilder.a(entry.getKey(), entry.getValue());
                }

                // 设置 useragent
                if (!headers.containsKey("User-Agent") && !TextUtils.isEmpty(userAgent)) {
                    String versionSuffix = d.a();
                    headerBuilder.a("User-Agent", userAgent + " " + versionSuffix);
                }
            }


            z.a requestBuilder = new z.a();
            requestBuilder.j(urlBuilder.b());
            requestBuilder.e(method, body);
            requestBuilder.d(headerBuilder.d());
            return requestBuilder.b();
        }
    }
}
