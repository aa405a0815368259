/*
 * Sends the SDK's HTTP calls through one lazily built, shared OkHttpClient and returns each
 * outcome to the caller's callback on the UI thread. Every startRequest overload wraps its
 * arguments in an EpayNetRequest. processAndSend runs it through RequestInterceptorManager, and
 * only when the interceptors pass does it show loading and let doRequest enqueue the call.
 * Responses are decoded by gsonConvert and handed to the static parseCallback together with client
 * and server request ids. Decode failures are retried through dispatchRequest while the request
 * allows it. sendSilentRequest bypasses the interceptors, the loading indicator and parseCallback.
 */
package com.netease.epay.sdk.base.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.netcookie.JavaNetCookieJar;
import com.netease.epay.sdk.base.network.netpreintercepter.RequestInterceptorManager;
import com.netease.epay.sdk.base.network.security.SecurityChannelUtil;
import com.netease.epay.sdk.base.npm.NpmObserver;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import epay.diagnostic.DataListener;
import epay.diagnostic.NpmMonitor;
import epay.diagnostic.PerfMonitorConfig;
import epay.diagnostic.SpeedRecordCache;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Protocol;
import okhttp3.internal.tls.OkHostnameVerifier;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import org.json.JSONObject;

/**
 * Static facade over one shared OkHttpClient; requests go through the interceptor chain, then are
 * sent asynchronously and delivered to callbacks on the UI thread via the shared parseCallback.
 */
public class HttpClient {

    /**
     * Receives every parsed result and every failure. While it is null, a callback only ever gets
     * onResponseArrived.
     */
    static IParseCallback parseCallback;
    /**
     * Read only when the shared client is first built, so setting it after the first request has
     * no effect; sentryInterceptor below behaves the same way.
     */
    private static HostnameVerifier hostnameVerifier;
    private static Interceptor sentryInterceptor;
    /**
     * Cached after the first successful buildUserAgent. It stays empty, and is rebuilt on each
     * request, for as long as no non-null context has been passed.
     */
    private static String userAgent;

    /**
     * Created inside getClient once the NPM worker starts. Until then isHighSpeedNetwork reports
     * false.
     */
    private static SpeedRecordCache speedObserver;
    /**
     * Created together with the shared client. Observer registration before that point is silently
     * skipped.
     */
    private static NpmMonitor npmClient;

    /**
     * Response header read into serverRequestId so that failures can be correlated with the
     * server.
     */
    public static final String SERVER_REQUEST_ID = "X-Epay-RequestId";

    // 回调之后是否显示loading框，用于参数拦截器loading处理
    public static final int LOADING_NO = 0;
    /**
     * Both LOADING_SHOW and LOADING_SHOW_MISS_RN show loading, because the check is ">=
     * LOADING_SHOW". They differ only in how it is dismissed.
     */
    public static final int LOADING_SHOW = 1;

    /**
     * Dismissed with dismissRightNow instead of dismissLoading.
     */
    public static final int LOADING_SHOW_MISS_RN = 2;

    /**
     * Maps true to LOADING_SHOW and false to LOADING_NO.
     */
    public static <T> void startRequest(String url, JSONObject reqParams, boolean isPost, FragmentActivity host, INetCallback<T> callback, boolean isShowLoading) {
        int showLoadingType = isShowLoading ? LOADING_SHOW : LOADING_NO;
        processAndSend(new EpayNetRequest(url, isPost, reqParams, null), host, callback, showLoadingType);
    }

    /**
     * Defaults to LOADING_SHOW.
     */
    public static <T> void startRequest(String url, IParamsCallback paramsCallback, boolean isPost, FragmentActivity host, INetCallback<T> callback) {
        startRequest(url, paramsCallback, isPost, host, callback, LOADING_SHOW);
    }

    public static <T> void startRequest(String url, JSONObject reqParams, boolean isPost, FragmentActivity host, INetCallback<T> callback, int showLoadingType) {
        processAndSend(new EpayNetRequest(url, isPost, reqParams, null), host, callback, showLoadingType);
    }

    public static <T> void startRequest(String url, JSONObject reqParams, boolean isPost, FragmentActivity host, INetCallback<T> callback, int useless, int showLoadingType) {
        processAndSend(new EpayNetRequest(url, isPost, reqParams, null), host, callback, showLoadingType);
    }

    public static <T> void startRequest(String url, JSONObject reqParams, boolean isPost, FragmentActivity host, INetCallback<T> callback) {
        processAndSend(new EpayNetRequest(url, isPost, reqParams, null), host, callback, LOADING_SHOW);
    }

    /**
     * reqParams is left null here, so processAndSend hands the interceptors an empty JSON object.
     */
    public static <T> void startRequest(String url, IParamsCallback paramsCallback, boolean isPost, FragmentActivity host, INetCallback<T> callback, int showLoadingType) {
        processAndSend(new EpayNetRequest(url, isPost, null, paramsCallback), host, callback, showLoadingType);
    }

    /**
     * The interceptors get param, a new JSONObject filled from reqParams, not reqParams itself.
     * Loading appears only after they succeed, and the real send happens inside onProcessSuccess.
     */
    private static void processAndSend(EpayNetRequest request, FragmentActivity host, INetCallback callback, int showLoadingType) {
        JSONObject param = new JSONObject();

        if (request.reqParams != null) {
            LogicUtil.jsonPutAll(param, request.reqParams);
        }

        RequestInterceptorManager.ProcessCallback processCallback = new RequestInterceptorManager.ProcessCallback(callback) {

            // Builds an error response from the interceptor's code and message. The request,
            // params and exception are passed as null because nothing was sent.
            private void deliverFailure(INetCallback cb, String errCode, String errMsg, FragmentActivity host) {
                cb.onResponseArrived();
                NewBaseResponse errorResp = new NewBaseResponse<>(errCode, errMsg);
                if (parseCallback != null) {
                    parseCallback.parseFailure(host,
                            errorResp, null, null, cb, null);
                }
            }

            @Override
            public void onProcessSuccess() {
                if (showLoadingType >= LOADING_SHOW) {
                    LoadingHandler.getInstance().showLoading(host, request.url);
                }
                doRequest(request, host,
                        callback, showLoadingType);
            }

            @Override
            public void onProcessFailure(String errCode, String errMsg) {
                // Dismissal follows the loading type even though loading was never shown on this
                // path. LOADING_NO does nothing.
                if (showLoadingType == LOADING_SHOW) {
                    LoadingHandler.getInstance().dismissLoading(host);
                } else if (showLoadingType == LOADING_SHOW_MISS_RN) {
                    LoadingHandler.getInstance().dismissRightNow(host);
                }
                // Posted so the caller sees this failure on the UI thread, like every other
                // result.
                UIDispatcher.runOnUiThread(null, () -> deliverFailure(callback, errCode, errMsg, host));
            }
        };

        // Whether doRequest ever runs is decided by the interceptors through processCallback.
        RequestInterceptorManager.getInstance().processInterceptors(request.url, param, host, processCallback);
    }

    public static void cancelAll() {
        // If no request has run yet, this builds the shared client with a null Application.
        InstanceHolder.getClient(null).dispatcher().cancelAll();
    }


    /**
     * Decodes the body once into NewBaseResponse for the envelope fields. result is then filled by
     * the first of these that applies: a non-null onBodyJson, targetResponseClass, or the first
     * type argument of the callback's generic superclass or first generic interface. For example,
     * new AbsNetCallback<Foo>(){} resolves to Foo. If none resolves, result stays unset. Returns
     * null only when callback is null.
     */
    @Keep
    public static <T> NewBaseResponse gsonConvert(String url, Response response, INetCallback<T> callback) throws IOException {
        if (callback == null) {
            return null;
        }

        // An IOException from the conversion escapes without the FC0004 prefix, so onFailure
        // reports it as FC0002 and does not retry.
        String jsonResponse = Base64DataConverter.convert(url, response);

        try {
            Gson gson = SdkGson.getGson();
            NewBaseResponse responseBean = gson.getAdapter(NewBaseResponse.class).fromJson(jsonResponse);
            // Both helpers update global BaseData before result is parsed. Their effects therefore
            // remain even when the later parse throws.
            applySuggestAttach(responseBean);
            trackEventMap(jsonResponse, url);

            T result = callback.onBodyJson(jsonResponse);
            if (result != null) {
                responseBean.result = result;
                return responseBean;
            }
            Class<T> responseClass = callback.targetResponseClass();
            if (responseClass != null) {
                responseBean.result = gson.getAdapter(responseClass).fromJson(jsonResponse);
            } else {
                // An anonymous subclass has a parameterized superclass. A class that only
                // implements the generic interface falls back to getGenericInterfaces()[0].
                Type type = callback.getClass().getGenericSuperclass();
                if (!(type instanceof ParameterizedType)) {
                    if (callback.getClass().getGenericInterfaces().length >= 1) {
                        type = callback.getClass().getGenericInterfaces()[0];
                    }
                }

                Type rType = null;
                if (type instanceof ParameterizedType) {
                    if (((ParameterizedType) type).getActualTypeArguments().length >= 1) {
                        rType = ((ParameterizedType) type).getActualTypeArguments()[0];
                    }
                }
                if (rType != null) {
                    responseBean.result = gson.getAdapter(TypeToken.get(rType)).fromJson(jsonResponse);
                }
            }

            return responseBean;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0150");
            // The FC0004 prefix is what onFailure matches to classify the error as a data error
            // and consider a retry.
            throw new IOException("FC0004" + ":" + url + ":" + jsonResponse, e);
        }
    }

    /**
     * Skips the interceptors and the loading display. The retry path uses it, so a reissued
     * request neither reruns the interceptors nor shows loading a second time.
     */
    static void dispatchRequest(EpayNetRequest request, final FragmentActivity host, final INetCallback callback, int showLoadingType) {
        doRequest(request, host, callback, showLoadingType);
    }

    /**
     * Any exception while building or enqueueing only dismisses loading; no callback method is
     * invoked on that path.
     */
    private static void doRequest(EpayNetRequest request,
                                  FragmentActivity host,
                                  INetCallback callback,
                                  int showLoadingType) {
        try {
            SpeedManager.getInstance().onApiLoadStart(request.url);
            // Stamped on every attempt, retries included.
            request.sentRequestAtMillis = System.currentTimeMillis();

            Request.Builder builder = new Request.Builder();
            builder.url(SdkConfig
                    .mergeUrl(request.url));
            // The tag lets onResponse recover the original request.reqParams from
            // response.request().
            builder.tag(request);
            addExtraHeadInfo(builder, host);
            // The Application matters only for the first call that builds the client.
            InstanceHolder.getClient(host != null ? host.getApplication() : null).newCall(builder
                    .build()).enqueue(new Callback() {

                // Per-call ids attached to error responses. clientRequestId is the UUID header
                // added by addExtraHeadInfo.
                String clientRequestId, serverRequestId;

                // Keeps the first value, because onFailure can also be reached from onResponse
                // after recording has already happened.
                private void recordClientRequestId(Call call) {
                    if (clientRequestId == null) {
                        if (call != null) {
                            if (call.request() != null) {
                                clientRequestId = call.request().header("request-id");
                            }
                        }
                    }
                }

                // onFailure never calls this, so serverRequestId is set there only when onResponse
                // forwarded a decode error.
                private void recordServerRequestId(Response response) {
                    if (response != null) {
                        Headers headers = response.headers();
                        if (headers != null) {
                            serverRequestId = headers.get(SERVER_REQUEST_ID);
                        }
                    }
                }


                @Override
                public void onFailure(final Call call, final IOException e) {
                    recordClientRequestId(call);

                    // 解析重试的问题逻辑处理
                    String errCode, errMsg;

                    // Only exceptions wrapped by gsonConvert carry FC0004. Every other IO failure
                    // becomes FC0002 and is not retried.
                    if (e != null && e.getMessage() != null && e.getMessage().startsWith("FC0004")) {
                        errCode = "FC0004";
                        errMsg = "服务器返回数据有误";
                    } else {
                        errCode = "FC0002";
                        errMsg = "网络异常，请稍后再试";
                    }
                    LogUtil.e("HttpClient", "onFailure: %s", errCode);
                    if ("FC0004".equals(errCode) ||
                            "000001".equals(errCode)) {
                        // EpayNetRequest decides whether another attempt is allowed, and onRetry
                        // is called before each reissue.
                        if (request.canRetry()) {
                            LogUtil.e("onFailure:retry http request");
                            request.onRetry();
                            try {
                                // Delays the retry by 300 ms on the OkHttp callback thread. The
                                // interrupt flag is restored if the sleep is interrupted.
                                Thread.sleep(300);
                            } catch (InterruptedException interruptedException) {
                                ExceptionUtil.handleException(interruptedException, "EP0149");
                                Thread.currentThread().interrupt();
                            }
                            dispatchRequest(request, host, callback, showLoadingType);
                            // Loading stays visible and the callback is not told anything until
                            // the retried call finishes.
                            return;
                        }
                    }

                    // Loading is dismissed even when callback is null; with a null callback,
                    // handling stops here.
                    if (dismissLoadingAndIsNull(host, callback, showLoadingType)) return;

                    if (callback instanceof AbsNetCallback) {
                        ((AbsNetCallback) callback).clientRequestId = clientRequestId;
                    }
                    final String finalErrCode = errCode;
                    final String finalErrMsg = errMsg;
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            // Pairs with onApiLoadStart in doRequest. It runs only when an outcome
                            // is delivered, not when a retry is issued.
                            SpeedManager.getInstance().onApiLoadEnd(request.url);
                            callback.onResponseArrived();

                            NewBaseResponse errorResp = new NewBaseResponse<>(finalErrCode, finalErrMsg);
                            LogUtil.e("HttpClient onFailure", e);
                            if (parseCallback != null) {
                                errorResp.clientRequestId = clientRequestId;
                                errorResp.serverRequestId = serverRequestId;

                                // reqParams is null on this path, unlike onResponse, which reads
                                // it from the tag.
                                parseCallback.parseFailure(host,
                                        errorResp, call.request(), null, callback, e);
                            }
                        }
                    });
                }

                /**
                 * 请求成功并且服务器返回数据了，就会触发该函数；
                 *
                 * @param call okhttp的一个类
                 * @param response 服务器返回的信息，不一定是请求成功的信息，也可能时失败的信息。如：101，302等问题
                 */
                @Override
                public void onResponse(final Call call, final Response response) {
                    recordClientRequestId(call);
                    recordServerRequestId(response);

                    final NewBaseResponse bean;
                    final HttpException httpException;

                    final JSONObject reqParams;
                    // There are three outcomes. A 2xx response goes to gsonConvert. A non-2xx
                    // response becomes FC0003 plus an HttpException; for example, a 500 gives a
                    // message ending in ":500" and an exception text that starts
                    // "httpErrorCode_500 serverRequestId_". A null response also becomes FC0003.
                    if (response != null) {
                        if (response.isSuccessful()) {
                            try {
                                bean = gsonConvert(request.url, response, callback);
                                httpException = null;
                            } catch (IOException e) {
                                ExceptionUtil.handleException(e, "EP0148_P");
                                // A decode failure is forwarded to onFailure, which may retry
                                // because of the FC0004 prefix. The serverRequestId recorded above
                                // is kept.
                                onFailure(call, e);
                                return;
                            }
                        } else {
                            bean = new NewBaseResponse<>(
                                    "FC0003",
                                    "网络异常，请稍后再试：" +
                                            response.code());

                            httpException = new HttpException(("httpErrorCode_" + response.code() + " serverRequestId_" + serverRequestId + " clientRequestId_" + clientRequestId));
                            LogUtil.e("HttpClient", "Response Error url=%s, %s", request.url, Log.getStackTraceString(httpException));
                        }

                        // These are the caller's original reqParams carried on the tag, not the
                        // interceptors' copy.
                        if (response.request() != null && response.request().tag() instanceof EpayNetRequest) {
                            reqParams = ((EpayNetRequest) (response.request().tag())).reqParams;
                        } else {
                            reqParams = null;
                        }
                    } else {
                        bean = new NewBaseResponse<>(
                                "FC0003",
                                "网络异常，请稍后再试");
                        httpException = new HttpException("okhttp3.Response is null");
                        LogUtil.e("HttpClient", "Response Error url:%s, %s", request.url, Log.getStackTraceString(httpException));
                        reqParams = null;
                    }

                    if (dismissLoadingAndIsNull(host, callback, showLoadingType)) return;

                    if (callback instanceof AbsNetCallback) {
                        ((AbsNetCallback) callback).clientRequestId = clientRequestId;
                    }

                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            SpeedManager.getInstance().onApiLoadEnd(request.url);

                            if (callback != null) {
                                callback.onResponseArrived();
                            }

                            if (parseCallback != null) {
                                bean.clientRequestId = clientRequestId;
                                bean.serverRequestId = serverRequestId;

                                // A non-null exception means a non-2xx or missing response. Decode
                                // errors never reach this point because they go to onFailure.
                                if (httpException != null) {
                                    parseCallback.parseFailure(host,
                                            bean, call.request(), reqParams, callback, httpException);
                                } else {
                                    parseCallback.parse(host,
                                            bean, call.request(), reqParams, callback);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0147_P");
            if (showLoadingType == LOADING_SHOW) {
                LoadingHandler.getInstance().dismissLoading(host);
            } else if (showLoadingType == LOADING_SHOW_MISS_RN) {
                LoadingHandler.getInstance().dismissRightNow(host);
            }
        }
    }

    /**
     * Dismisses loading according to the type, then returns true only when callback is null, which
     * tells the caller to stop. LOADING_NO leaves loading untouched.
     */
    static boolean dismissLoadingAndIsNull(FragmentActivity host, INetCallback callback, int showLoadingType) {
        if (showLoadingType == LOADING_SHOW) {
            LoadingHandler.getInstance().dismissLoading(host);
        } else if (showLoadingType == LOADING_SHOW_MISS_RN) {
            LoadingHandler.getInstance().dismissRightNow(host);
        }

        if (callback == null) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the current callback only when the new one has a different class. A second instance
     * of the same class is ignored, and the first one stays registered.
     */
    public static void setParseCallback(IParseCallback parseCallback) {
        if (HttpClient.parseCallback != null) {
            if (HttpClient.parseCallback.getClass() != parseCallback.getClass()) {
                HttpClient.parseCallback = parseCallback;
            }
        } else {
            HttpClient.parseCallback = parseCallback;
        }
    }

    public static boolean isCallbackNull() {
        return HttpClient.parseCallback == null;
    }


    /**
     * Bypasses the interceptors, loading, speed tracking, retries and parseCallback. Success is
     * posted to the UI thread, but onFailure is called directly on the OkHttp thread. The codes
     * are FC001D for an IOException, FC001C for a conversion throw, FC001B for a non-2xx response
     * and FC001F for a null response.
     */
    public static <T> void sendSilentRequest(Activity activity,
                                             EpayNetRequest request,
                                             SilentCallback<T> callback) {

        request.sentRequestAtMillis = System.currentTimeMillis();

        Request.Builder builder = new Request.Builder();
        builder.url(SdkConfig
                .mergeUrl(request.url));
        builder.tag(request);
        addExtraHeadInfo(builder, activity);
        InstanceHolder.getClient(activity != null ? activity.getApplication() : null).newCall(builder
                .build()).enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                if (e != null) {
                    e.printStackTrace();
                    callback.onFailure("FC001D", e.getMessage());
                } else {
                    callback.onFailure("FC001E", "silent request http error");
                }
            }


            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response != null && response.isSuccessful()) {

                    String jsonResponse = Base64DataConverter.convert(request.url, response);

                    try {
                        // The caller's convertor turns the decoded body into T. Anything it
                        // throws, Errors included, is caught below.
                        final T t = callback.responseConvertor().convert(jsonResponse);
                        UIDispatcher.runOnUiThread(null, new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(t);
                            }
                        });
                    } catch (Throwable data) {
                        callback.onFailure("FC001C", data.getMessage());
                    }
                } else {
                    if (response != null) {
                        callback.onFailure("FC001B", response.toString());
                    } else {
                        callback.onFailure("FC001F", "silent request http error");
                    }
                }
            }
        });
    }

    /**
     * True only after speedObserver exists and every one of its records is fast.
     */
    public static boolean isHighSpeedNetwork() {
        if (speedObserver == null) {
            return false;
        }
        return speedObserver.allRecordsFast();
    }

    /**
     * Ignored unless AppUtils.isEpayApp(context) is true. It must run before the first request to
     * take effect.
     */
    @Deprecated
    public static void configureHostnameVerifier(Context context, HostnameVerifier verifier) {
        if (AppUtils.isEpayApp(context)) {
            hostnameVerifier = verifier;
        }
    }

    /**
     * Same gate and timing as configureHostnameVerifier. The interceptor is added first, ahead of
     * UrlSuffixInterceptor.
     */
    @Deprecated
    public static void configSentryPerformanceInterceptor(Context context, Interceptor interceptor) {
        if (AppUtils.isEpayApp(context)) {
            sentryInterceptor = interceptor;
        }
    }

    public static void registerNpmObserver(NpmObserver observer) {
        if (npmClient != null) {
            npmClient.addObserver(observer);
        }
    }

    public static void unRegisterNpmObserver(NpmObserver observer) {
        if (npmClient != null) {
            npmClient.removeObserver(observer);
        }
    }

    /**
     * Builds the client with double-checked locking on HttpClient.class, so concurrent first
     * requests create only one client.
     */
    private static class InstanceHolder {
        private static OkHttpClient client;

        private static OkHttpClient getClient(Application application) {
            if (client == null) {
                synchronized (HttpClient.class) {
                    if (client == null) {
                        // Initialized once, with whichever Application the first caller passed,
                        // which may be null when cancelAll runs first.
                        RequestInterceptorManager.getInstance().init(application);

                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.connectTimeout(10, TimeUnit.SECONDS);
                        builder.writeTimeout(40, TimeUnit.SECONDS);
                        builder.readTimeout(40, TimeUnit.SECONDS);
                        if (sentryInterceptor != null) {
                            builder.addInterceptor(sentryInterceptor);
                        }

                        builder.addInterceptor(new UrlSuffixInterceptor());

                        // Falls back to OkHttp's default verifier when none was configured.
                        builder.hostnameVerifier(hostnameVerifier == null ? OkHostnameVerifier.INSTANCE : hostnameVerifier);

                        // Restricts these appIds to HTTP/1.1: the one exact match and any id
                        // containing the shown substring.
                        if (!TextUtils.isEmpty(BaseData.appId) &&
                                ("com.netease.gl".equals(BaseData.appId)
                                        || BaseData.appId.contains("cbg"))) {
                            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
                        }

                        //Cookie保存
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder.cookieJar(new JavaNetCookieJar());
                        } else if (application != null) {
                            builder.cookieJar(new JavaNetCookieJar(application));
                        }

                        // Added as a network interceptor, so it sees each request that actually
                        // goes over the wire.
                        Interceptor securityChannelInterceptor = SecurityChannelUtil.securityChannelInterceptor(application);
                        if (securityChannelInterceptor != null) {
                            builder.addNetworkInterceptor(securityChannelInterceptor);
                        }

                        // Monitoring hooks into the builder before build(). Each data report is
                        // sent as a level-1 "sdkOkhttpNpm" event through PacManHelper.
                        npmClient = new NpmMonitor();
                        npmClient.startMonitoring(builder, new DataListener() {
                            @Override
                            public void onData(String data) {
                                SWBuilder error = new SWBuilder();
                                error.action("sdkOkhttpNpm").errorDes(data);
                                error.setLevel(1);
                                PacManHelper.eat(error.build());
                            }
                        });
                        client = builder.build();
                    }
                }
            }

            // Checked on every call, so the worker starts on the first call whose application
            // passes isNpmEnabled. speedObserver is created and registered only once.
            if (npmClient != null && !npmClient.isMonitoring() && isNpmEnabled(application)) {
                npmClient.startWorker();
                if (speedObserver == null) {
                    speedObserver = new SpeedRecordCache();
                    registerNpmObserver(speedObserver);
                }
            }

            return client;
        }
    }

    public static void addExtraHeadInfo(Request.Builder builder, Context context) {
        // A fresh UUID on every call, so each retry carries a new request-id.
        builder.addHeader("request-id", UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(BaseData.traceId)) {
            builder.addHeader("X-EPay-Tid", BaseData.traceId);
        }

        // X-CrosId is sent only when the controller bus exists and a cros id is set.
        if (ControllerRouter.getTheBus() != null && !TextUtils.isEmpty(BaseData.getCrosId())) {
            builder.addHeader("X-CrosId", BaseData.getCrosId());
        }

        // The user agent is built lazily and rebuilt while it stays empty.
        if (TextUtils.isEmpty(HttpClient.userAgent)) {
            buildUserAgent(context);
        }

        if (!TextUtils.isEmpty(HttpClient.userAgent)) {
            // Sanitized on every request, because the cached value may contain non-ASCII
            // characters.
            builder.addHeader("User-Agent", validateHeader(HttpClient.userAgent));
        }
    }

    /**
     * Produces "<base UA> epayAppId/<package> [dark_mode] epayAppVersion/<name>
     * epayAppVersionCode/<code> epaySdkVersion/… epaySdkVersionCode/…". Because the value is
     * cached, the dark_mode token reflects the theme at build time only.
     */
    private static void buildUserAgent(Context context) {
        StringBuilder userAgentBuilder = new StringBuilder();
        try {
            userAgentBuilder.append(WebSettings.getDefaultUserAgent(context));
        } catch (Exception e) {
            // When WebSettings throws, the JVM's http.agent property is used as the base instead.
            userAgentBuilder.append(System.getProperty("http.agent"));
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(userAgentBuilder)) {
            if (context != null) {
                try {
                    userAgentBuilder.append(" ").append("epayAppId").append("/").append(context.getPackageName());
                    if (LightDarkSupport.isDarkMode(context)) {
                        userAgentBuilder.append(" ").append("dark_mode");
                    }
                    userAgentBuilder.append(" ").append("epayAppVersion").append("/").append(AppUtils.getAppVersionName(context))
                            .append(" ").append("epayAppVersionCode").append("/").append(AppUtils.getAppVersionCode(context))
                            .append(" ").append("epaySdkVersion").append("/").append("android7.13.5")
                            .append(" ").append("epaySdkVersionCode").append("/").append(12408);

                    // Stored only when a context was given and every append succeeded.
                    userAgent = userAgentBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void applySuggestAttach(NewBaseResponse responseBean) {
        if (responseBean == null) {
            return;
        }
        // The clear runs before the set. A response carrying both the cleanup flag and a value
        // ends with the new value, and one carrying neither leaves the global untouched.
        if (responseBean.cleanupSuggestAttach) {
            BaseData.suggestAttach = null;
        }
        if (!TextUtils.isEmpty(responseBean.suggestAttach)) {
            BaseData.suggestAttach = responseBean.suggestAttach;
        }
    }

    /**
     * Copies a non-empty eventTrackingMap field into BaseData. optString returns a nested JSON
     * object as its text, which Gson then parses into a map. An empty map or a missing field
     * leaves the previous map in place, and parse errors are reported to Sentry with the URL and
     * the full body.
     */
    private static void trackEventMap(String jsonResponse, String requestUrl) {
        try {
            String eventTrackingMapJson = new JSONObject(jsonResponse).optString("eventTrackingMap");
            if (TextUtils.isEmpty(eventTrackingMapJson)) {
                return;
            }
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> eventTrackingMap = SdkGson.getGson().fromJson(eventTrackingMapJson, type);
            if (eventTrackingMap != null && !eventTrackingMap.isEmpty()) {
                BaseData.eventTrackingMap = eventTrackingMap;
            }
        } catch (Exception e) {
            ExceptionUtil.uploadSentry("EP1959", "url:" + requestUrl + ",jsonResponse:" + jsonResponse);
        }
    }

    private static boolean isNpmEnabled(Context application) {
        return PerfMonitorConfig.getInstance().isPackageAllowed(application);
    }

    /**
     * 这段代码用于替换头文件中的无效字符,因为HTTP协议中的头文件是用US-ASCII字符集来编码的,
     * WebView取到的userAgent可能含有一些特殊字符，会导致程序异常
     */
    public static String validateHeader(String s) {
        // Null or empty input is returned as is. If sanitizing throws, the exception is logged and
        // whatever was built so far is returned.
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        StringBuilder sb = new StringBuilder();
        try {
            appendSanitized(s, sb);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0151");
        }
        return sb.toString();
    }

    /**
     * Works per UTF-16 unit. For example, "Mé" becomes "M*", and a character outside the BMP
     * becomes "**".
     */
    private static void appendSanitized(String s, StringBuilder builder) {
        final int length = s.length();
        for (int currentOffset = 0; currentOffset < length; ) {
            char c = s.charAt(currentOffset);
            if (isInvalidHeaderChar(c)) {
                builder.append('*');
            } else {
                builder.append(c);
            }
            currentOffset++;
        }
    }

    private static boolean isInvalidHeaderChar(char currentOffset) {
        // Control characters other than tab, DEL and all non-ASCII units are rejected.
        return (currentOffset <= 0x1F && currentOffset != '\t') || currentOffset >= 0x7F;
    }
}
