/*
 * OkHttp interceptor that gzips request bodies while they are written and marks the request with a
 * Content-Encoding gzip header. When it is built with the log-hub flag, it also adds an
 * X-Content-Encoding gzip header. Requests with no body or with an existing Content-Encoding
 * header pass through unchanged, which keeps a body from being compressed twice.
 */
package com.netease.epay.sdk.base.okhttp;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

public class GzipRequestInterceptor implements Interceptor {

    public GzipRequestInterceptor() {
    }

    public GzipRequestInterceptor(boolean isLogHub) {
        this.isLogHub = isLogHub;
    }

    private boolean isLogHub = false;

    /**
     * Wraps the body without buffering it. writeTo streams the original bytes through a GzipSink,
     * and closing that sink writes the gzip trailer into the underlying sink. Without the close,
     * the compressed output would be incomplete.
     */
    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }

            @Override public long contentLength() {
                // Returning -1 tells OkHttp the size is unknown, so no fixed Content-Length is
                // declared for the compressed body.
                return -1; // We don't know the compressed length in advance!
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request.Builder requestBuilder = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip");
        // Keeps the original HTTP method and swaps only the body for the compressing wrapper.
        requestBuilder.method(originalRequest.method(), gzip(originalRequest.body()));

        if (isLogHub) {
            requestBuilder.header("X-Content-Encoding", "gzip");
        }

        return chain.proceed(requestBuilder.build());
    }
}
