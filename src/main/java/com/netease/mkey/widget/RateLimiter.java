/*
 * Throttles named operations with a sliding time window. Each key is registered once with a
 * maximum call count and a period. tryAcquire admits a call only if fewer than that many admitted
 * calls fall inside the last period. Configs and per-key call logs live in static maps shared by
 * the whole process. Times come from SystemClock.elapsedRealtime, which does not jump when the
 * wall clock changes.
 */
package com.netease.mkey.widget;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public class RateLimiter {
    /**
     * Timestamps of admitted calls for one key, appended in the order they happen.
     */
    public static class CallLog {
        private ArrayList<Long> timestamps = new ArrayList<Long>();

        public void addCall(long timestamp) {
            timestamps.add(timestamp);
        }

        public void removeOldCalls(long threshold) {
            // timestamps are kept in ascending order, so old calls sit at the front
            while (!timestamps.isEmpty() && timestamps.get(0) < threshold) {
                timestamps.remove(0);
            }
        }

        public int count() {
            return timestamps.size();
        }
    }

    public static class RateLimitConfig {

        public RateLimitConfig(String key, int maxCalls, long period) {
            this.key = key;
            this.maxCalls = maxCalls;
            this.periodMillis = period;
        }

        public String key;
        public int maxCalls;
        public long periodMillis;
    }

    private static HashMap<String, CallLog> histories = new HashMap<String, CallLog>();
    private static HashMap<String, RateLimitConfig> configs = new HashMap<String, RateLimitConfig>();

    /**
     * 注册一个操作及其速率限制
     */
    public static void register(RateLimitConfig config) {
        // Registering a key that already exists is ignored, so the first config and its history
        // are kept.
        if (configs.get(config.key) == null) {
            configs.put(config.key, config);
            histories.put(config.key, new CallLog());
        }
    }

    /**
     * 检测某一个操作是否仍可以继续进行
     *
     * @return 只有返回false时，才是需要拒绝的
     */
    public static boolean tryAcquire(String key) {
        // Operations that were never registered are never limited.
        if (configs.get(key) == null) return true;
        int maxCalls = configs.get(key).maxCalls;
        long period = configs.get(key).periodMillis;

        // 刷新历史记录
        long now = SystemClock.elapsedRealtime();
        // Calls strictly older than now - period are dropped; a call exactly at the boundary still
        // counts.
        long threshold = now - period;

        CallLog log = histories.get(key);
        log.removeOldCalls(threshold);
        // E.g. with maxCalls 3 and a period of 60000 ms, calls at 0, 10 s and 20 s pass and a call
        // at 30 s is refused. A call at 60001 ms passes because the call at 0 has expired. Refused
        // calls are not recorded.
        if (log.count() < maxCalls) {
            // 可以继续进行
            log.addCall(now);
            return true;
        }
        return false;
    }
}
