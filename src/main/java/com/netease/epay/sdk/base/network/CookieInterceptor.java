/*
 * Bridges the WebView cookie store and OkHttp: before each request it reads the cookies stored for
 * the request URL and sends them as a Cookie header, and after the response it writes each
 * Set-Cookie value back into the same store. Both the read and the write go through the
 * process-wide CookieManager, wrapped in startSync and stopSync calls on CookieSyncManager. Errors
 * while reading or storing cookies are printed and swallowed, so the request still goes out.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * cookie插入、获取
 */

public class CookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        String cookie = null;
        // Any failure here leaves cookie null, so the request is then sent unchanged.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager syncManager = CookieSyncManager.getInstance();
            syncManager.startSync();
            cookie = cookieManager.getCookie(chain.request().url().toString());
            syncManager.stopSync();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            Request request;
            // A null or empty cookie string passes the original request through; otherwise a copy
            // is built with one added Cookie header.
            if (TextUtils.isEmpty(cookie))
                request = chain.request();
            else {
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("Cookie", cookie);
                request = builder.build();
            }
            response = chain.proceed(request);
            cacheCookie(response);
        }catch (Exception e){
            e.printStackTrace();
            // Response is still null only when proceed itself threw; then the original request,
            // without the Cookie header, is sent once more, and a second failure surfaces as an
            // IOException.
            if(response == null){
                try{
                    response = chain.proceed(chain.request());
                }catch (Exception e1){
                    e1.printStackTrace();
                    throw new IOException("CookieInterceptor line 53 ", e1);
                }
            }
        }
        return response;
    }

    private void cacheCookie(Response response){
        try{
            Map<String, List<String>> headers = response.headers().toMultimap();
            // Cookies are stored under the URL of the request that produced this response, not any
            // redirect target.
            String url = response.request().url().toString();
            if(headers != null){
                List<String> cookies = headers.get("Set-Cookie");
                if(cookies != null){
                    CookieSyncManager syncManager = CookieSyncManager.getInstance();
                    CookieManager cookieManager = CookieManager.getInstance();
                    syncManager.startSync();
                    for(String str : cookies){
                        cookieManager.setCookie(url, str);
                    }
                    syncManager.stopSync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
