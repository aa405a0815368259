/*
 * Sends analytics events to LogHub as string maps, with the event's key under "f". Each entry
 * point except logEvent builds a map and passes it to logEventWithParams, which also swaps a
 * "page_id" entry for the "page_key" of the page that PageManager holds under that string. Events
 * with an empty key are dropped without notice, and any exception is printed rather than thrown,
 * so callers never see a logging failure.
 */
package com.netease.mkey.pagelog;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.loghub.LogHub;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.PageManager;

import java.util.HashMap;
import java.util.Map;

public class PageLogger {

    /**
     * Sends a map that holds only "f"; unlike logEventWithParams, no page lookup is done.
     */
    public static void logEvent(PageEventType.EventDescriptor type) {
        try {
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(type.getKey())) {
                params.put("f", type.getKey());
                LogHub.INSTANCE.sendLog(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEventWithParam(PageEventType.EventDescriptor type, String key, String value) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            logEventWithParams(type, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEventWithParamPair(
            PageEventType.EventDescriptor type,
            String key1, String value1,
            String key2, String value2) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(key1, value1);
            params.put(key2, value2);
            logEventWithParams(type, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the caller's map in place: "f" is added and "page_id" is removed before sending, so
     * a map that is reused (such as one from ParamBuilder) keeps those changes afterwards.
     */
    public static void logEventWithParams(PageEventType.EventDescriptor type, Map<String, String> params) {
        try {
            if (!TextUtils.isEmpty(type.getKey()) && params != null) {
                params.put("f", type.getKey());
                // Replace the page id with the key of the tracked page it refers to
                PageItem pageItem = PageManager.findPageItem(params.get("page_id"));
                if (pageItem != null) {
                    params.put("page_key", pageItem.pageKey.key);
                }
                // The page id is removed even when no tracked page matched, so it is never sent.
                params.remove("page_id");
                LogHub.INSTANCE.sendLog(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ParamBuilder {
        /**
         * getParams returns this same map, so addParam calls made after it still change what the
         * caller holds.
         */
        private Map<String, String> params = new ArrayMap<>();

        public Map<String, String> getParams() {
            return params;
        }

        public ParamBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

    }
}
