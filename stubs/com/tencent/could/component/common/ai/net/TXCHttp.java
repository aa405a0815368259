// Stand-in for the Tencent Cloud AI components' HTTP client (no registry serves it): sends a request on
// its own thread through HttpURLConnection, tries it again up to its retry count and then at the backup
// address, and hands the listener the body of a 2xx answer or the last failure.
package com.tencent.could.component.common.ai.net;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TXCHttp {
    public static void sendRequest(final NetWorkParam param, final IJsonDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "no request";
                for (int i = 0; i <= param.retryTimes + (param.backUpUrl != null ? 1 : 0); i++) {
                    try {
                        String url = i > param.retryTimes ? param.backUpUrl : param.url;
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(param.timeOut);
                        conn.setReadTimeout(param.timeOut);
                        conn.setRequestMethod(param.httpMethod.name());
                        if (param.headers != null) {
                            for (Map.Entry<String, String> e : param.headers.entrySet()) {
                                conn.setRequestProperty(e.getKey(), e.getValue());
                            }
                        }
                        if (param.requestData != null && param.httpMethod == HttpMethod.POST) {
                            conn.setDoOutput(true);
                            try (OutputStream out = conn.getOutputStream()) {
                                out.write(param.requestData.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                        int code = conn.getResponseCode();
                        if (code / 100 != 2) {
                            error = "http code " + code;
                            continue;
                        }
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                        }
                        listener.onSuccess(body.toString("UTF-8"));
                        return;
                    } catch (Exception e) {
                        error = String.valueOf(e.getMessage());
                    }
                }
                listener.onFailed(error);
            }
        }).start();
    }
}
