/*
 * Runs a request synchronously through one shared client, which is created on first use. It logs
 * the URL and returns the response, or null if the call throws.
 */
package app.request;

import app.net.HttpClientFactory;
import app.http.HttpClient2;
import app.http.Request2;
import app.http.Response;

import app.util.DebugLog;

public class OkHttpProxy {
    public static HttpClient2 httpClient;

    public static Response execute(Request2 req) {

        if (httpClient == null) {
            httpClient = HttpClientFactory.create();
        }

        Response response = null;
        try {
            DebugLog.error("UniLogger", "OkHttpProxy net [exec] url:" + req.url().toString());
            response = httpClient.newCall(req).execute();
        } catch (Exception e) {
            DebugLog.error("UniLogger", "net OkHttpProxy net [exec] Exception = " + e.toString());
            e.printStackTrace();
        }
        // A null return means the call failed, and callers receive it unchanged.
        return response;
    }
}
