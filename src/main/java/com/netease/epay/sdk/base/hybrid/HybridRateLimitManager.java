/*
 * Counts bridge calls per command and page URL in fixed windows kept in a static map, and refuses
 * any call past the limit. The synchronized method serializes every update to the map.
 */
package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a page from flooding the bridge: a command called more than MAX_CALLS times within WINDOW_MS
 * from one page is answered "not supported" (7) instead of being handled.
 */
public class HybridRateLimitManager {
    private static final int MAX_CALLS = 20;
    private static final long WINDOW_MS = 1000;
    private static final Map<String, long[]> windows = new HashMap<>();

    /**
     * True when the call was refused (and answered here).
     */
    public static synchronized boolean process(String command, String url, JsCallback callback) {
        // Same command on two pages is counted apart; a null url becomes the text null.
        String key = command + "|" + url;
        long now = System.currentTimeMillis();
        long[] window = windows.get(key);
        // The window is fixed from its first call: with the first call at 0 ms, the 20th call at
        // 900 ms passes, the 21st at 950 ms is refused, and a call at 1001 ms opens a new window
        // with count 1.
        if (window == null || now - window[0] > WINDOW_MS) {
            windows.put(key, new long[]{now, 1});
            return false;
        }
        window[1]++;
        if (window[1] <= MAX_CALLS) {
            return false;
        }
        ExceptionUtil.uploadSentry("EP01FC", "hybrid rate limited: " + key);
        if (callback != null) {
            callback.confirm(FinanceRep.createRep(Hybrid.RESULT_NOT_SUPPORT, "too many calls", command));
        }
        return true;
    }
}
