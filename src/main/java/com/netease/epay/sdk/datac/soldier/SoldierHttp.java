/*
 * Owns one shared OkHttpClient with gzip request compression, no retry on connection failure and a
 * 10-second connect timeout, and posts JSON reports to the report URL. upload either blocks for
 * the answer or fires the call with a callback that ignores the outcome.
 */
package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.okhttp.GzipRequestInterceptor;
import com.netease.epay.sdk.datac.ParamsPool;

import lib.shared.base.log.util.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SoldierHttp {
    private static OkHttpClient client;
    private static String url = "https://report.example/sentry/passive";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    static {
        if (client == null) {
            synchronized (SoldierHttp.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.retryOnConnectionFailure(false);
                    builder.addInterceptor(new GzipRequestInterceptor());
                    builder.connectTimeout(10, TimeUnit.SECONDS);

                    client = builder.build();
                }
            }
        }

        // The override is checked once when the class loads: a sentryURL starting with http
        // replaces the default, and later changes are not seen.
        if (ParamsPool.sentryURL != null && ParamsPool.sentryURL.startsWith("http")) {
            url = ParamsPool.sentryURL;
        }
    }

    private static final Callback emptyCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {

        }
    };

    /**
     * PacManHelper also uses this for the info lookup, so those requests share the same client
     * settings.
     */
    public static OkHttpClient getHttpClient() {
        return client;
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean upload(String json, boolean sync) {
        // Apps whose package starts with TEST_APP_ID never reach the network: the JSON is logged
        // and the call reports success.
        if (ParamsPool.appID != null && ParamsPool.appID.startsWith(ParamsPool.TEST_APP_ID)) {
            Logger.debug("Soldier upload:" + json);
            return true;
        }

        RequestBody body = RequestBody.create(MediaType.parse(CONTENT_TYPE), json);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();

        Call call = client.newCall(request);
        // In sync mode only a 2xx response returns true; an IOException or any other status
        // returns false, which the batch action passes back to PacManClient.
        if (sync) {
            try {
                Response response = call.execute();
                if (response != null && response.isSuccessful()) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Async mode returns true before the request completes, so the caller never sees a
            // failure.
            call.enqueue(emptyCallback);
            return true;
        }
    }

}
