/*
 * Runs a configurable diagnostic HTTP GET and turns the response body into key/value pairs for a
 * CheckCallback. check reads the h5CNsToolConfig section of the global BaseData.sCfgData. If that
 * section is absent, typed protect, or missing a URL or parse regex, check reports 200 with null
 * data at once and sends nothing. Otherwise the request runs asynchronously on one shared
 * OkHttpClient whose timeouts come from the same section. The callback then gets -1 with exception
 * details, the failing HTTP code with an empty map, or the success code with pairs from parseBody.
 */
package com.netease.epay.sdk.base.monitor.tools;

import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * nsTools check, 负责发起网络请求并处理响应
 */
public class NsTools {

    /**
     * Built lazily by getOkHttpClient under its class-level lock and reused by every check so
     * connections are pooled.
     */
    private static OkHttpClient okHttpClient;

    /**
     * nsTools检查回调接口
     */
    public interface CheckCallback {
        /**
         * 检查结果回调
         * @param responseCode HTTP响应码，请求失败时为-1
         * @param data 检查数据，成功时为解析后的诊断信息，跳过检查时为null
         */
        void onData(int responseCode, Map<String, String> data);
    }

    /**
     * 发送nsTools检查请求并处理响应
     * @param callback 结果回调
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "RedundantOperationOnEmptyContainer"})
    public static void check(CheckCallback callback) {
        // 参数验证
        if (callback == null) {
            // A null callback returns before any config is read or request is made.
            LogUtil.w("NetMon", "NsTools callback is null");
            return;
        }
        
        // 检查配置状态
        if (BaseData.sCfgData == null) {
            LogUtil.d("NetMon", "NsTools: BaseData.sCfgData is null, returning success");
            // A skipped check reports HTTP_OK (200) with null data, while a real success always
            // carries a non-null map, so receivers can tell the two apart.
            callback.onData(HttpsURLConnection.HTTP_OK, null);
            return;
        }
        
        if (BaseData.sCfgData.h5CNsToolConfig == null) {
            LogUtil.d("NetMon", "NsTools: h5CNsToolConfig is null, returning success");
            callback.onData(HttpsURLConnection.HTTP_OK, null);
            return;
        }
        
        // TextUtils.equals is null-safe, so a missing type does not skip the check; only the exact
        // string protect does.
        if (TextUtils.equals(BaseData.sCfgData.h5CNsToolConfig.type, "protect")) {
            LogUtil.d("NetMon", "NsTools: type is PROTECT, returning success");
            callback.onData(HttpsURLConnection.HTTP_OK, null);
            return;
        }

        // 获取配置参数
        String regex = BaseData.sCfgData.h5CNsToolConfig.resultParseRegex;
        String nsUrl = BaseData.sCfgData.h5CNsToolConfig.nsToolUrl;
        
        // 验证配置参数
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(nsUrl)) {
            LogUtil.d("NetMon", String.format("NsTools: missing config - regex: %s, url: %s", 
                TextUtils.isEmpty(regex) ? "empty" : "ok", 
                TextUtils.isEmpty(nsUrl) ? "empty" : "ok"));
            callback.onData(HttpsURLConnection.HTTP_OK, null);
            return;
        }
        
        LogUtil.d("NetMon", String.format("NsTools: starting request to %s", nsUrl));

        OkHttpClient client = getOkHttpClient();
        Request.Builder builder = new Request.Builder();

        builder.url(nsUrl);

        Call call = client.newCall(builder.build());
        // enqueue returns at once; OkHttp later calls onFailure or onResponse on its own
        // dispatcher thread, so the result never arrives before check returns.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w("NetMon", e, "NsTools request failed");
                Map<String, String> info = new HashMap<>();
                if (e != null) {
                    info.put("NSTEX", e.getMessage());
                    info.put("NSTTrace", Log.getStackTraceString(e));
                }
                // -1 marks a transport failure such as a timeout or refused connection, not an
                // HTTP status; the map holds the message and full stack trace.
                callback.onData(-1, info);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean isSuccess = response.isSuccessful();
                int responseCode = response.code();
                LogUtil.d("NetMon", String.format("NsTools response: code=%d, successful=%s", 
                    responseCode, isSuccess));
                
                if (isSuccess) {
                    Map<String, String> info = parseBody(regex, response);
                    LogUtil.d("NetMon", String.format("NsTools parsed %d data entries", 
                        info != null ? info.size() : 0));
                    callback.onData(responseCode, info);
                } else {
                    LogUtil.w("NetMon", String.format("NsTools unsuccessful response: %d", responseCode));
                    // Non-2xx codes pass through unchanged with an empty, non-null map.
                    callback.onData(responseCode, new HashMap<>());
                }
            }
        });

    }

    private static int getConnectTimeout() {
        // Only positive configured values are used; zero, negative or missing config falls back to
        // 3 seconds (read timeout below: 5).
        if (BaseData.sCfgData != null && BaseData.sCfgData.h5CNsToolConfig != null && BaseData.sCfgData.h5CNsToolConfig.connectTimeoutSeconds > 0)
            return BaseData.sCfgData.h5CNsToolConfig.connectTimeoutSeconds;
        return 3;
    }

    private static int getReadTimeout() {
        if (BaseData.sCfgData != null && BaseData.sCfgData.h5CNsToolConfig != null && BaseData.sCfgData.h5CNsToolConfig.readTimeoutSeconds > 0)
            return BaseData.sCfgData.h5CNsToolConfig.readTimeoutSeconds;
        return 5;
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // okHttpClient 进行全局的管理, 进行连接复用, 没必要每次都 builder 一次
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            
            // 获取超时配置（秒转毫秒）
            long connectTimeoutMs = getConnectTimeout() * 1000L;
            long readTimeoutMs = getReadTimeout() * 1000L;
            
            builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
            builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
            
            okHttpClient = builder.build();
        }

        return okHttpClient;
    }

    /**
     * Each regex match adds group 1 as key and group 2 as value, later matches overwriting equal
     * keys; for example (\w+)=(\w+) over a=1 b=2 yields a→1 and b→2.
     */
    private static Map<String, String> parseBody(String regex, Response response) {
        Map<String, String> info = new HashMap<>();
        try {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                LogUtil.w("NetMon", "NsTools response body is null");
                return info;
            }
            
            // string() reads the whole body into memory and closes it.
            final String respContent = responseBody.string();
            LogUtil.d("NetMon", String.format("NsTools parsing response body with regex: %s", regex));

            java.util.regex.Pattern p = java.util.regex.Pattern.compile(regex);
            java.util.regex.Matcher m = p.matcher(respContent);
            int matchCount = 0;
            while (m.find()) {
                // groupCount belongs to the pattern, not the match, so a regex with fewer than two
                // groups adds nothing at all.
                if (m.groupCount() >= 2) {
                    String key = m.group(1);
                    String val = m.group(2);
                    info.put(key, val);
                    matchCount++;
                    LogUtil.d("NetMon", String.format("NsTools matched: %s = %s", key, val));
                }
            }
            LogUtil.d("NetMon", String.format("NsTools parsing completed: %d matches found", matchCount));
            
        } catch (Exception e) {
            LogUtil.w("NetMon", e, "NsTools parseBody failed");
        }
        return info;
    }
}
