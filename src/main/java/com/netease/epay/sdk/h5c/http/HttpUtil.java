/*
 * Sends HTTP requests for H5 pages through one shared OkHttp client and hands the outcome back to
 * JavaScript. request builds an OkHttp Request from an H5cRequestMsg and enqueues it
 * asynchronously. The Request carries the URL with query parameters, the method, an optional form
 * body, headers and possibly a default User-Agent. The callback depends on whether the page wants
 * a reply: without one the result is only logged; with one, status, message, headers and body text
 * are packed into a FinanceRep and delivered on the web view's thread. The static userAgent set
 * through setH5cUserAgent is shared by every request built afterwards.
 */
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

    /**
     * Created lazily on first use and then reused for every request, so all H5 requests share one
     * connection pool and one cookie jar.
     */
    private static OkHttpClient okHttpClient;
    private static String userAgent;

    /**
     * Synchronized so that two concurrent first calls cannot build two clients with separate
     * cookie stores.
     */
    private synchronized static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cookieJar(new JavaNetCookieJar());    // 添加cookie管理
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * Stored in a static field without synchronization; requests built after this call pick up the
     * new value, and requests already built keep the old one.
     */
    public static void setH5cUserAgent(String ua) {
        userAgent = ua;
    }


    public static void request(final H5cWebView webView, H5cRequestMsg msg, final JsCallback h5AjaxCallback) {
        getOkHttpClient(); // init okHttpClient
        // createRequest runs on the calling thread and can throw before anything is enqueued, for
        // example when HttpUrl.get rejects a malformed URL; the response itself is handled later
        // on an OkHttp worker thread.
        Call call = getOkHttpClient().newCall(H5cRequestHelper.createRequest(msg));
        call.enqueue(H5cRequestHelper.buildCallback(webView, h5AjaxCallback));
    }

    /**
     * Used when the page passed no callback: nothing reaches JavaScript, and the response is
     * closed here because nothing else reads its body.
     */
    private final static Callback NO_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.e("HttpUtil http request failed", e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LogUtil.d("HttpUtil http request success: " + response.code() + " " + response.message());
            response.close();
        }
    };

    private static class H5cRequestHelper {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

        public static Callback buildCallback(final H5cWebView webView, final JsCallback h5AjaxCallback) {
            if (h5AjaxCallback == null) {
                return NO_CALLBACK;
            }
            return new OkhttpCallback(h5AjaxCallback, webView);
        }

        private static class OkhttpCallback implements Callback {
            private final JsCallback h5AjaxCallback;
            private final H5cWebView webView;

            public OkhttpCallback(JsCallback h5AjaxCallback, H5cWebView webView) {
                this.h5AjaxCallback = h5AjaxCallback;
                this.webView = webView;
            }

            private void success(final int status, final String statusText, final JSONObject headers, final String data) {
                // Real responses and transport failures both come through here, so a FinanceRep
                // code of 0 does not mean the HTTP call worked; the page must check status, which
                // is -1 for failures.
                final FinanceRep financeRep = FinanceRep.createRep(0, "h5cAjax");
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "data", data);
                LogicUtil.jsonPut(json, "status", status);
                LogicUtil.jsonPut(json, "statusText", statusText);
                LogicUtil.jsonPut(json, "headers", headers);
                financeRep.result = json;

                // OkHttp calls back on a background thread, so the JS callback is posted to the
                // web view's UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        h5AjaxCallback.confirm(financeRep);
                    }
                });
            }

            /**
             * Copies each header name and value pair, in order, into a flat JSON object; a null
             * Headers yields a null JSON value.
             */
            private JSONObject toJsonHeaders(Headers headers) {
                if (headers == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < headers.size(); i++) {
                    LogicUtil.jsonPut(jsonObject, headers.name(i), headers.value(i));
                }
                return jsonObject;
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Example: an IOException whose message is "timeout" is reported as status -1,
                // statusText "timeout", with null headers and null data.
                String msg = e == null ? "no message" : e.getMessage();
                success(-1, msg, null, null);

                // The failure has already been reported to the page; network-info collection is
                // wrapped so that any error it throws cannot escape the OkHttp callback.
                try {
                    NetMonitorDemoteTrigger.maybeCollectNetworkInfo(webView != null ? webView.getContext().getApplicationContext() : null, e);
                } catch (Throwable t) {
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();
                String statusMessage = response.message();
                ResponseBody body = response.body();
                Headers headers = response.headers();
                // The whole body is read into one string, which consumes the body stream and keeps
                // the full response in memory.
                String data = body == null ? null : body.string();
                success(status, statusMessage, toJsonHeaders(headers), data);
            }
        }

        private static Request createRequest(H5cRequestMsg messageRequest) {
            // Query parameters are added for every method, not just GET; for example path /a with
            // params {id=7} becomes /a?id=7, and addQueryParameter percent-encodes keys and
            // values.
            HttpUrl.Builder urlBuilder = HttpUrl.get(messageRequest.getUrl()).newBuilder();
            Map<String, String> params = messageRequest.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // The method is upper-cased first, so "post" and "POST" behave the same; only POST
            // gets a body, which is the message's body string sent as is under the form-urlencoded
            // media type.
            String method = messageRequest.getMethod().toUpperCase();
            RequestBody body = null;
            if ("POST".equals(method)) {
                body = RequestBody.create(MEDIA_TYPE, messageRequest.getBody());
            }

            Map<String, String> headers = messageRequest.getHeaders();

            Headers.Builder headerBuilder = new Headers.Builder();

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    headerBuilder.add(entry.getKey(), entry.getValue());
                }

                // 设置 useragent
                if (!headers.containsKey("User-Agent") && !TextUtils.isEmpty(userAgent)) {
                    // The default User-Agent is added only when the message carries a header map
                    // without a User-Agent key and a user agent has been set. Its value is the
                    // configured string, a space, then OkHttp's own version string.
                    String versionSuffix = Version.userAgent();
                    headerBuilder.add("User-Agent", userAgent + " " + versionSuffix);
                }
            }


            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(urlBuilder.build());
            requestBuilder.method(method, body);
            requestBuilder.headers(headerBuilder.build());
            return requestBuilder.build();
        }
    }
}
