/*
 * Describes one request to the server: path, method flag, params given or fetched later from a
 * callback, a home flag, a send time for timing, and a retry counter. UrlSuffixInterceptor finds
 * this object in the OkHttp request tag and calls getParams to build the body.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * A request to the SDK's server: its path and params (given, or taken from the params callback when
 * it is sent). It rides as the OkHttp request's tag.
 */
public class EpayNetRequest {
    /**
     * With a value of 1, canRetry is true before the first onRetry and false after it, allowing
     * one retry.
     */
    private static final int MAX_RETRY = 1;

    public final String url;
    public final boolean isPost;
    public JSONObject reqParams;
    public final IParamsCallback paramsCallback;
    public boolean isHome;
    public long sentRequestAtMillis;
    /**
     * Starts at 0, and only onRetry changes it.
     */
    private int retryCount;

    public EpayNetRequest(String url, boolean isPost, JSONObject reqParams, IParamsCallback paramsCallback) {
        this.url = url;
        this.isPost = isPost;
        this.reqParams = reqParams;
        this.paramsCallback = paramsCallback;
    }

    /**
     * The params to send; a params callback is asked once, and its answer kept as reqParams.
     */
    public JSONObject getParams() {
        // The callback is asked only while reqParams is null; if it returns null, it will be asked
        // again on the next call.
        if (reqParams == null && paramsCallback != null) {
            reqParams = paramsCallback.getJsonObject();
        }
        // Never returns null. With no params, a new empty JSONObject is returned each time and is
        // not stored.
        return reqParams != null ? reqParams : new JSONObject();
    }

    public boolean canRetry() {
        return retryCount < MAX_RETRY;
    }

    public void onRetry() {
        retryCount++;
    }

    public long responseTime() {
        // Only meaningful after sentRequestAtMillis is set; while that is 0, the result is the
        // current epoch time.
        return System.currentTimeMillis() - sentRequestAtMillis;
    }

    @Override
    public String toString() {
        return url;
    }
}
