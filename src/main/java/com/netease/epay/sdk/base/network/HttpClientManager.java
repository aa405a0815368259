package com.netease.epay.sdk.base.network;

import shaded.net.http.client.NetClient;

import java.util.concurrent.TimeUnit;

/**
 * Separate client, not shared with HttpClient's, with none of its interceptors, cookies or custom
 * verifier.
 */
public class HttpClientManager {

    private static NetClient client;

    public static NetClient getClient() {
        if (client == null) {
            synchronized (HttpClientManager.class) {
                if (client == null) {
                    NetClient.Builder builder = new NetClient.Builder();
                    builder.retryOnConnectionFailure(true);
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    // Redirects are not followed, so callers see 3xx responses directly.
                    builder.followRedirects(false);
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
