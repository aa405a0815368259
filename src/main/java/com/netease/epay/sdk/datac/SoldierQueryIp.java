/*
 * Fetches a text resource over HTTP with the caller's OkHttpClient and hands the body, or null, to
 * the subclass's finish, which runs on an OkHttp callback thread.
 */
package com.netease.epay.sdk.datac;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public abstract class SoldierQueryIp {
    private static final String QUERY_IP_URL = "https://tools.example/info.js";
    /**
     * Stays null unless a successful response body was read, so finish receives null on network
     * failure, a non-2xx status or a read error.
     */
    private String result = null;

    private Callback queryIpCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            finish(result);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (response.isSuccessful()) {
                    result = response.body().string();
                    System.out.println(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish(result);
        }
    };

    public void getIpInfo(OkHttpClient client) {
        Request.Builder builder = new Request.Builder();
        builder.url(QUERY_IP_URL);

        Request request = builder.build();
        Call call = client.newCall(request);
        // Asynchronous: this returns at once, and finish is called once per request from whichever
        // callback fires.
        call.enqueue(queryIpCallback);
    }

    public abstract void finish(String string);
}
