/*
 * Lazily builds a second, independent OkHttpClient that retries on connection failure, times out
 * connecting after 15 seconds and does not follow redirects. None of the interceptors, cookies or
 * headers of HttpClient's client apply to it.
 */
package com.netease.epay.sdk.base.network;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientManager {

    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientManager.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.retryOnConnectionFailure(true);
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    builder.followRedirects(false);
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
