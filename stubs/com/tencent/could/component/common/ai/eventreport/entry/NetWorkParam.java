// Stand-in for the Tencent Cloud AI components' HTTP client (no registry serves it): one request (its
// address, method, body, headers, time-out in ms and retries; a backup address is tried last).
package com.tencent.could.component.common.ai.eventreport.entry;

import com.tencent.could.component.common.ai.net.HttpMethod;

import java.util.Map;

public class NetWorkParam {
    public String url, requestData, httpsVerifyHost, backUpUrl;
    public HttpMethod httpMethod;
    public boolean gzip;
    public int timeOut = 15000, retryTimes;
    public Map<String, String> headers;

    public static class NetWorkParamBuilder {
        private final NetWorkParam param = new NetWorkParam();

        public static NetWorkParamBuilder newBuilder() {
            return new NetWorkParamBuilder();
        }

        public NetWorkParamBuilder setUrl(String url) {
            param.url = url;
            return this;
        }

        public NetWorkParamBuilder setHttpMethod(HttpMethod method) {
            param.httpMethod = method;
            return this;
        }

        public NetWorkParamBuilder setRequestData(String data) {
            param.requestData = data;
            return this;
        }

        public NetWorkParamBuilder setGzip(boolean gzip) {
            param.gzip = gzip;
            return this;
        }

        public NetWorkParamBuilder setTimeOutTimes(int timeOut) {
            param.timeOut = timeOut;
            return this;
        }

        public NetWorkParamBuilder setRequestHeaders(Map<String, String> headers) {
            param.headers = headers;
            return this;
        }

        public NetWorkParamBuilder setRetryTimes(int times) {
            param.retryTimes = times;
            return this;
        }

        public NetWorkParamBuilder setHttpsVerifyHost(String host) {
            param.httpsVerifyHost = host;
            return this;
        }

        public NetWorkParamBuilder setBackUpIpStringUrl(String url) {
            param.backUpUrl = url;
            return this;
        }

        public NetWorkParam createNetWorkParam() {
            return param;
        }
    }
}
