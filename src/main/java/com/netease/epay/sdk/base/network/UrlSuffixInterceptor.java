/*
 * An OkHttp interceptor that rebuilds requests tagged with an EpayNetRequest. The tag's path and
 * params go through Base64DataConverter.convertRequest, and the result becomes a POST body before
 * the chain continues.
 */
package com.netease.epay.sdk.base.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the request's params, signed (Base64DataConverter), into the body of the request to its
 * server path.
 */
public class UrlSuffixInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without an EpayNetRequest tag pass through unchanged.
        if (!(request.tag() instanceof EpayNetRequest)) {
            return chain.proceed(request);
        }
        EpayNetRequest epayNetRequest = (EpayNetRequest) request.tag();
        try {
            // getParams runs here, so a params callback is asked at send time; the rebuilt request
            // keeps the original url and headers.
            Request signed = request.newBuilder()
                    .post(Base64DataConverter.convertRequest(epayNetRequest.url, epayNetRequest.getParams()))
                    .build();
            return chain.proceed(signed);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("build request failed: " + epayNetRequest.url, e);
        }
    }
}
