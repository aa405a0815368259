/*
 * Wraps an HTTP POST so that any Throwable becomes a null return, optionally reporting the
 * failure. With an ErrorCollector set, the failure is serialized as JSON holding the url, the type
 * "post", the body, the error text and each header as "header-<name>". If building that JSON
 * fails, a fixed message is collected instead. The collector is one static field that each
 * setErrorCollector call replaces.
 */
package com.netease.mkey.util;

import com.netease.nep.Tools;

import java.util.HashMap;

import org.json.JSONObject;

public class PostHelper {
    private static ErrorCollector errorCollector;
    /**
     * Null means failure, so callers must check for it. A null header map throws inside the report
     * loop, and the inner catch then collects only the fixed message.
     */
    public static String postSafely(String url, String postBody, HashMap<String, String> header) {
        try {
            return Tools.a(url, postBody, header);
        } catch (Throwable e) {
            if (errorCollector != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("url", url);
                    obj.put("type", "post");
                    obj.put("content", postBody);
                    obj.put("error", e.toString());
                    for (String key : header.keySet()) {
                        obj.put("header-" + key, header.get(key));
                    }
                    errorCollector.collect(obj.toString());
                } catch (Exception e2) {
                    errorCollector.collect("collect post url info fail!");
                }
            }
            return null;
        }
    }

    public static void setErrorCollector(ErrorCollector collector) {
        errorCollector = collector;
    }

    /**
     * Receives either the whole JSON report or the fixed fallback text, not just a URL.
     */
    public interface ErrorCollector {
        void collect(String url);
    }
}
