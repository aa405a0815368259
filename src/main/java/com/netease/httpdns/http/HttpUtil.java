/*
 * Sends the resolver's HTTP requests, either through a caller-supplied IHttpRequest taken from the
 * service options or through HttpURLConnection in httpRequest, and also reports the device's first
 * non-loopback IPv4 address. httpRequestWithGet chooses between the two paths. Both paths return
 * an NAHttpEntity only for a 200 response and otherwise return null; failures that carry a status
 * code or an exception are reported to the optional RequestStatusListener. In httpRequest the URL
 * is built, headers are set, an optional JSON body is written, timeouts come from DnsOptions,
 * HTTPS connections are bound to HOST_ADDRESS, and the body is read and gunzipped when the
 * response says gzip.
 */
package com.netease.httpdns.http;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.NAHttpEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * 类说明: 使用HttpUrlConnection 请求
 */
public class HttpUtil {

    /**
     * Host name handed to both the hostname verifier and the SNI socket factory for every HTTPS
     * request, whatever host the URL itself names.
     */
    public static final String HOST_ADDRESS = "resolver.example";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String JSON_HEADER = "application/json";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String HTTPS = "https";
    public static final String HOST = "Host";

    /**
     * Status passed to the listener when an exception, not an HTTP status, ends the request.
     */
    private static final int ERROR_CODE = -1;
    /**
     * Only exactly 200 counts as success, so other 2xx codes are treated as failures too.
     */
    private static final int REQUEST_SUCCESS = 200;
    /**
     * Compared case-sensitively with the response Content-Encoding to decide whether to wrap the
     * stream in GZIPInputStream.
     */
    public static final String GZIP = "gzip";


    /**
     * 获取ip地址
     *
     * @return ip地址
     */
    public static String getIpAddressString() {
        try {
            // Walks the interfaces in the order the platform enumerates them and returns the first
            // IPv4 address that is not loopback. When no interface has one, or the enumeration
            // throws SocketException, the result is "".
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = netI.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /***
     * 把请求参数拼接成url 串
     */
    private static String getUrl(String urlString, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(urlString);
        urlBuilder.append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(params.get(key));
                urlBuilder.append("&");
            }
        }
        return urlBuilder.toString().substring(0, urlBuilder.toString().length() - 1);
    }


    /**
     * HttpUrConnection 请求
     *
     * @param urlString   请求url
     * @param method      请求方式 只支持POST 、GET
     * @param postParams  post 请求参数
     * @param headerParam header请求参数
     * @return 返回请求结果实体
     */
    private static NAHttpEntity httpRequest(String urlString, String method, JSONObject postParams, Map<String, String> getParams, Map<String, String> headerParam, RequestStatusListener listener) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        // An empty URL returns null without notifying the listener.
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        try {
            String requestUrl = urlString;
            // The query string is added only for GET (matched case-insensitively) with a non-empty
            // parameter map; any other method uses the URL as given.
            if (isNeedUrlAppendParams(method) && isGetRequestParamLegal(getParams)) {
                requestUrl = getUrl(urlString, getParams);
            }
            URL url = new URL(requestUrl);
            DNSLog.i("httpRequest : " + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);

            // header 参数设置
            if (headerParam != null) {
                // Headers are applied before any body is written, because request properties
                // cannot be set once the output stream has opened the connection.
                for (Map.Entry<String, String> entry : headerParam.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A body is sent only for an exact "POST" with a non-empty JSONObject. The JSON text
            // is encoded with the platform default charset and sent with Content-Type
            // application/json.
            if (isNeedRequestParams(method) && isPostRequestParamLegal(postParams)) {
                byte[] data = postParams.toString().getBytes();
                connection.addRequestProperty(HEADER_CONTENT_TYPE, JSON_HEADER);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(data);
                outputStream.close();
            }
            DnsOptions dnsOptions = HttpDnsService.getInstance().getOptions();
            // Without DnsOptions both timeouts default to 12000 ms; the same value is used for
            // connect and for read.
            int httpTimeOut = dnsOptions == null ? 12 * 1000 : dnsOptions.getHttpTimeOut();
            connection.setConnectTimeout(httpTimeOut);
            connection.setReadTimeout(httpTimeOut);
            connection.setUseCaches(false);

            // The test looks for "https" anywhere in the original URL text, and such connections
            // are cast to HttpsURLConnection.
            if (urlString.contains(HTTPS)) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new TrustHostnameVerifier(HOST_ADDRESS));
                ((HttpsURLConnection) connection).setSSLSocketFactory(new SDKSNISocketFactory(HOST_ADDRESS));
            }
            // Asking for the response code is what sends the request and waits for the status
            // line.
            int responseCode = connection.getResponseCode();
            // On a non-200 status the listener gets the code with a null message, and no body is
            // read.
            if (responseCode != REQUEST_SUCCESS) {
                //返回错误
                if (listener != null) {
                    listener.requestFailed(urlString, responseCode, null);
                }
                return null;
            }
            if (TextUtils.equals(GZIP, connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(connection.getInputStream());
            } else {
                inputStream = connection.getInputStream();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String myReadLine;
            // readLine drops line terminators, so a multi-line body comes back joined without
            // separators; bytes are decoded with the platform default charset.
            while ((myReadLine = br.readLine()) != null) {
                sb.append(myReadLine);
            }
            String response = sb.toString();
            return new NAHttpEntity(urlString, response, responseCode);
        } catch (Exception e) {
            DNSLog.e("HttpRequestError : " + e.toString());
            if (listener != null) {
                listener.requestFailed(urlString, ERROR_CODE, e.toString());
            }
            return null;
        } finally {
            // Runs on every exit, including the early non-200 return. The connection is
            // disconnected first and the stream closed after it, and a failure in either step is
            // only logged.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    DNSLog.e("http connection close failed!");
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DNSLog.e("http input stream close failed!");
                }
            }
        }
    }


    /**
     * With an IHttpRequest configured, its result is checked here. A null result returns null
     * without notifying the listener, while an empty body or a non-200 code notifies the listener
     * with that code.
     */
    public static NAHttpEntity httpRequestWithGet(String url, Map<String, String> params, RequestStatusListener listener) {
        IHttpRequest iHttpRequest = HttpDnsService.getInstance().getOptions().getHttpRequest();
        if (iHttpRequest != null) {
            NAHttpEntity response = iHttpRequest.doHttpWithGet(url, params);
            if (response == null) {
                return null;
            }
            if (TextUtils.isEmpty(response.getResponse()) || REQUEST_SUCCESS != response.getResponseCode()) {
                if (listener != null) {
                    listener.requestFailed(url, response.getResponseCode(), null);
                }
                return null;
            }
            return response;
        } else {
            // The parameter map fills the headerParam slot, so each entry is sent as a request
            // header and no query string is built.
            return httpRequest(url, GET, null, null, params, listener);
        }
    }

    /**
     * Exact, case-sensitive match, unlike the GET check below.
     */
    private static boolean isNeedRequestParams(String method) {
        return POST.equals(method);
    }

    private static boolean isNeedUrlAppendParams(String method) {
        return GET.equalsIgnoreCase(method);
    }

    private static boolean isPostRequestParamLegal(JSONObject postParams) {
        return postParams != null && postParams.length() != 0;
    }

    private static boolean isGetRequestParamLegal(Map<String, String> getParams) {
        return getParams != null && getParams.size() != 0;
    }

}
