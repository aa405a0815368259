/*
 * Observes every network record (focus "*") and keeps a size-bounded map of recent speed records
 * keyed by URL, in insertion order. Each record derives upload, download and total throughput from
 * an NpmInfo's byte counts and phase durations, and entries older than five minutes are pruned on
 * each insert. allRecordsFast reports whether the cache is full and every entry is both recent and
 * at least the configured minimum speed. Both paths lock on SpeedRecordCache.class.
 */
package epay.diagnostic;

import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.npm.NpmObserver;
import com.netease.epay.sdk.base.speed.SpeedManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 测速记录管理器
 */
public class SpeedRecordCache implements NpmObserver {

    /**
     * Insertion-ordered, so the first key is the oldest. Removing a URL and putting it again moves
     * it to the end.
     */
    private final Map recentRecords = new LinkedHashMap(8);

    private SpeedRecord buildRecord(NpmInfo info) {
        SpeedRecord record = new SpeedRecord();
        record.url = info.url;
        record.callTime = info.callTime();
        long upwardBodyTime = info.requestBodyTime();
        if (upwardBodyTime > 0) {
            // Bytes divided by the body duration; for example, 4000 bytes over 20 gives 200.
            record.upSpeed = info.upwardBodySize / upwardBodyTime;
        } else {
            // A zero or negative duration falls back to the raw byte count instead of dividing by
            // zero.
            record.upSpeed = info.upwardBodySize;
        }
        long downwardBodyTime = info.responseBodyTime();
        if (downwardBodyTime > 0) {
            record.downSpeed = info.downwardBodySize / downwardBodyTime;
        } else {
            record.downSpeed = info.downwardBodySize;
        }
        long totalBodyTime = upwardBodyTime + downwardBodyTime;
        if (totalBodyTime > 0) {
            // Uses the summed durations. For example, 4000 bytes up in 10 and 6000 bytes down in
            // 40 give 10000/50 = 200, not the mean of 400 and 150.
            record.totalSpeed = (info.upwardBodySize + info.downwardBodySize) / totalBodyTime;
        } else {
            record.totalSpeed = (info.upwardBodySize + info.downwardBodySize);
        }
        record.timestamp = System.currentTimeMillis();
        return record;
    }

    @Override
    public List focusUrls() {
        return Collections.singletonList("*");
    }

    @Override
    public void onNpmInfo(NpmInfo npmInfo) {
        synchronized (SpeedRecordCache.class) {
            // 通知H5C的NpmInfo监听
            SpeedManager.getInstance().tryFocusH5c(npmInfo);
            // 管理测速记录
            if (recentRecords.containsKey(npmInfo.url)) {
                // 覆盖原记录时，保证最新请求置后
                recentRecords.remove(npmInfo.url);
            }
            // At the limit, the oldest entry is dropped so the put below keeps the size at
            // maxRecords; only one entry is removed per call.
            if (recentRecords.size() >= LoadingDelayProvider.getInstance().maxRecords()) {
                // 最多维护maxRecords条
                recentRecords.remove(recentRecords.keySet().iterator().next());
            }
            // 移除过期的测速记录
            List<String> expireUrls = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) recentRecords.entrySet()) {
                SpeedRecord v = (SpeedRecord) entry.getValue();
                // Entries more than 300000 ms old are collected first and removed after the loop,
                // because removing while iterating the entry set would throw
                // ConcurrentModificationException.
                if (System.currentTimeMillis() - v.timestamp > 5 * 60 * 1000) {
                    expireUrls.add((String) entry.getKey());
                }
            }
            for (String url : expireUrls) {
                recentRecords.remove(url);
            }
            // 将测速记录写入缓存
            SpeedRecord newRecord = buildRecord(npmInfo);
            // The new record carries the current timestamp, so it is the freshest entry.
            recentRecords.put(npmInfo.url, newRecord);
        }
    }

    public boolean allRecordsFast() {
        synchronized (SpeedRecordCache.class) {
            // Fewer than maxRecords entries is too few samples, so the result is false.
            if (recentRecords.size() < LoadingDelayProvider.getInstance().maxRecords()) {
                return false;
            }
            long now = System.currentTimeMillis();
            long speedOfSpeedBoundary = LoadingDelayProvider.getInstance().minSpeed();
            for (Object o : recentRecords.values()) {
                SpeedRecord speedRecord = (SpeedRecord) o;
                // A single entry that is below the minimum speed or older than five minutes makes
                // the result false.
                if (speedRecord.totalSpeed < speedOfSpeedBoundary
                        || now - speedRecord.timestamp > 5 * 60 * 1000) {
                    return false;
                }
            }
            return true;
        }
    }
}
