/*
 * Encrypts selected SDK requests and decrypts their responses as an OkHttp interceptor. intercept
 * asks shouldSecure whether the request's EpayNetRequest tag qualifies. If it does,
 * doSecureRequest wraps the body through SecurityRequestInfo, sends it, and unwraps a marked
 * response through SecurityResponseInfo. The URL list, enabled flag, excluded URLs and failure
 * count are shared by all calls, so they are held in concurrent collections and atomics. A failure
 * adds the URL to excludedUrls or raises the failure count; a later shouldSecure call then
 * switches the channel off and persists a marker that stops SecurityChannelUtil from creating it
 * again for this version.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import androidx.core.util.Pair;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SecurityInterceptor implements Interceptor {

    /**
     * Strips the literal prefix so the stored marker and the header value carry the bare version
     * number.
     */
    public static final String SDK_VERSION = "android7.13.5".replace("android", "");
    public static final String SECURITY_HEADER_KEY = "X-Epay-Security";
    /**
     * Sent on encrypted requests and expected back on encrypted responses; a response without this
     * exact value is handled as plain.
     */
    public static final String SECURITY_HEADER_VAL = "v2/" + SDK_VERSION + "/3";

    public static final String PROP_USE_SECURITY = "useSecurity";
    public static final String PROP_SECURITY_LIST = "security";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    private final Application application;
    private final List<String> securityList = new CopyOnWriteArrayList<>();
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Starts with query_config.data only, so its size exceeds one exactly when a request URL has
     * been added after failing on the channel.
     */
    private final Set<String> excludedUrls;
    private final AtomicInteger failureCount;

    public SecurityInterceptor(Application application) {
        this.application = application;
        // The environment argument is 0 for the test server and 1 otherwise.
        SecurityChannel.init(SDK_VERSION, SdkConfig.isTestUrl() ? 0 : 1);
        excludedUrls = new CopyOnWriteArraySet<>();
        excludedUrls.add("query_config.data");
        failureCount = new AtomicInteger(0);
    }

    private void applyConfig(JsonObject config) {
        // A missing or non-boolean useSecurity, or a list Gson cannot read, throws and disables
        // the channel; a null list leaves the current list as it is because setSecurityList
        // ignores null.
        try {
            Type stringListType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> secList = SdkGson.getGson().fromJson(config.get(PROP_SECURITY_LIST), stringListType);
            setSecurityList(secList);
            boolean enabled = config.getAsJsonPrimitive(PROP_USE_SECURITY).getAsBoolean();
            this.enabled.set(enabled);
        } catch (Exception e) {
            // 调用上一行的代码出现异常，说明配置有错误，直接禁用此板块的能力
            disableSecurityChannel();
        }
    }

    private boolean isSecurityResponse(String content) {
        JsonObject jo = SdkGson.parse(content);
        if (jo == null) {
            return false;
        }
        return jo.has("c") && jo.has("t");
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public void setSecurityList(List<String> securityList) {
        if (securityList == null) {
            return;
        }
        this.securityList.clear();
        this.securityList.addAll(securityList);
    }

    public void updateByConfig(JsonObject config) {
        if (config == null) {
            disableSecurityChannel();
            return;
        }
        applyConfig(config);
    }

    private void disableSecurityChannel() {
        securityList.clear();
        enabled.set(false);
        SharedPreferencesUtil.writeString(application, "epaysdk_security_channel", SDK_VERSION + ":" + System.currentTimeMillis());
    }

    private boolean shouldSecure(EpayNetRequest request) {
        // Requests on API levels below 18 always go out in plain form.
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }
        if (!enabled.get()) {
            return false;
        }
        // 失败达到1次直接禁用
        if (failureCount.get() >= 1) {
            disableSecurityChannel();
            return false;
        }
        String url = request.url;
        // 只针对安全通道的地址进行拦截
        if (securityList.isEmpty()) {
            return false;
        }
        // 排除列表中的地址（含query_config.data接口）不走安全通道
        if (excludedUrls.contains(url)) {
            return false;
        }
        // 排除列表中已有请求安全通道失败的地址，禁用安全通道
        if (excludedUrls.size() > 1) {
            disableSecurityChannel();
            return false;
        }
        // A "*" entry secures every URL that passed the checks above; otherwise the URL must match
        // an entry exactly.
        if (securityList.contains("*")) {
            return true;
        }
        return securityList.contains(url);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.tag() instanceof EpayNetRequest
                && shouldSecure((EpayNetRequest) request.tag())) {
            return doSecureRequest(request, (EpayNetRequest) request.tag(), chain);
        }
        return chain.proceed(request);
    }

    static byte[] decodeBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return Base64.decode(str, Base64.NO_WRAP);
    }

    /**
     * Returns null for null or empty bytes; NO_WRAP yields a single line with no line breaks, so
     * the result can go straight into a form field or be compared with a signature string.
     */
    static String encodeBase64(byte[] val) {
        if (val == null || val.length == 0) {
            return null;
        }
        return Base64.encodeToString(val, Base64.NO_WRAP);
    }

    private Response doSecureRequest(Request request, EpayNetRequest req, Interceptor.Chain chain) throws IOException {
        String url = req.url;
        String sessionId = null;
        if (req.reqParams != null) {
            sessionId = req.reqParams.optString("sessionId");
        }
        try {
            long t = SecurityChannel.getT();
            String n = SecurityChannel.getN();
            // A fresh symmetric key for each request; it is needed again, together with n and
            // sessionId, to decrypt this request's response.
            byte[] symKey = SecurityChannel.genSymmetricEncryptKey();
            // 网络请求数据加密
            Pair<Request, String> sig = SecurityRequestInfo.securityRequest(request, sessionId, n, t, symKey);
            // No body or no parsable parameters: the URL is excluded and the original request goes
            // out unencrypted.
            if (sig == null || sig.first == null) {
                excludedUrls.add(url);
                return chain.proceed(request);
            }
            // 发送加密请求
            Response ret = chain.proceed(sig.first);
            ResponseBody body = ret.body();
            if (body == null) {
                excludedUrls.add(url);
                return ret;
            }
            // string() consumes the body, so every return below rebuilds the response with the
            // text read here.
            String bodyStr = body.string();
            if (SECURITY_HEADER_VAL.equals(ret.header(SECURITY_HEADER_KEY))) {
                SecurityResponseInfo info = SdkGson.toObject(bodyStr, SecurityResponseInfo.class);
                if (info == null) {
                    ExceptionUtil.uploadSentry("EP0137_P", "安全隧道数据为空(null)");
                    excludedUrls.add(url);
                    throw new SecurityChannelException("FC0011", "sce empty response");
                }
                // 校验签名
                boolean verify = info.isOk(sessionId, n);
                if (!verify) {
                    ExceptionUtil.uploadSentry("EP0138_P", "安全隧道验签不过");
                    excludedUrls.add(url);
                    String msg = String.format("sce verify failed(%s)", info.getCode());
                    throw new SecurityChannelException("FC0011", msg);
                }
                String originRespData = info.toOriginString(sessionId, n, symKey);
                return buildSecureResponse(ret, body, originRespData);
            }
            // A body shaped like an envelope (keys c and t) but lacking the header is passed
            // through unchanged, and its URL is excluded from the channel.
            if (isSecurityResponse(bodyStr)) {
                excludedUrls.add(url);
            }
            return buildSecureResponse(ret, body, bodyStr);
        } catch (SecurityException e) {
            ExceptionUtil.handleException(e, "EP0139");
            excludedUrls.add(url);
            failureCount.incrementAndGet();
            throw new SecurityChannelException("FC0011", e.getMessage());
        }
    }

    /**
     * Keeps the status and headers of the server response and swaps in the given text with the
     * original content type, since the original body has already been read.
     */
    private Response buildSecureResponse(Response origin, ResponseBody body, String bodyStr) {
        Response.Builder rb = origin.newBuilder();
        rb.body(ResponseBody.create(body.contentType(), bodyStr));
        return rb.build();
    }

}
