/*
 * Takes a snapshot of device memory and app heap memory in megabytes and reports it to Sentry as a
 * sampled performance transaction. getMemoryInfo must run first: it stores the snapshot in a
 * shared field that sentToSentry reads, and sentToSentry returns without reporting while that
 * field is still null. Each call to getMemoryInfo replaces the earlier snapshot. One instance is
 * shared through a holder class.
 */
package com.netease.epay.sdk.base.memory;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.Keep;

import com.netease.epay.lib.sentry.EpaySentry;
import com.netease.epay.lib.sentry.SentryTransaction;
import com.netease.epay.sdk.base.qconfig.SentrySampleRateConfig;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import epay.diagnostic.MemorySnapshot;

import java.util.AbstractMap;

@Keep
public class MemoryMonitor {

    private MemorySnapshot memoryInfo = null;

    @Keep
    public static MemoryMonitor getInstance() {
        return MemoryMonitor.InstanceHolder.instance;
    }

    @Keep
    public void getMemoryInfo(Context context) {
        // The snapshot is created outside the try, so if a read fails partway, the fields read so
        // far are still stored and the rest keep their defaults.
        MemorySnapshot snapshot = new MemorySnapshot();
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Each byte count is divided by 1024*1024 and cast to int, which drops the fraction,
            // e.g. 3,221,225,472 bytes becomes 3072.
            snapshot.systemTotalMemory = (int) (memoryInfo.totalMem / (1024 * 1024));
            snapshot.systemAvailableMemory = (int) (memoryInfo.availMem / (1024 * 1024));
            snapshot.systemMemoryThreshold = (int) (memoryInfo.threshold / (1024 * 1024));
            snapshot.systemNowIsLowMemory = memoryInfo.lowMemory;

            Runtime currentRuntime = Runtime.getRuntime();
            snapshot.maxMemory = (int) (currentRuntime.maxMemory() / (1024 * 1024));
            snapshot.totalMemory = (int) (currentRuntime.totalMemory() / (1024 * 1024));
            snapshot.freeMemory = (int) (currentRuntime.freeMemory() / (1024 * 1024));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0102");
        }

        memoryInfo = snapshot;
    }

    @Keep
    public void sentToSentry() {
        try {
            if (memoryInfo == null) {
                return;
            }
            SentrySampleRateConfig sampleRateConfig = SentrySampleRateConfig.query();
            // Math.random() returns a value in [0,1), so with a sample rate of 0.2 about one call
            // in five gets past the check below.
            double random = Math.random();
            if (random > sampleRateConfig.getMemorySampleRate()) {
                // 未达到采样率
                return;
            }
            SentryTransaction sentryTransaction = EpaySentry.startTransaction("sdk_performance_memory", "source.memory");
            if (sentryTransaction == null) {
                return;
            }
            AbstractMap tags = sentryTransaction.getTags();
            tags.put("systemTotalMemory", String.valueOf(memoryInfo.systemTotalMemory));
            tags.put("systemAvailableMemory", String.valueOf(memoryInfo.systemAvailableMemory));
            tags.put("systemMemoryThreshold", String.valueOf(memoryInfo.systemMemoryThreshold));
            tags.put("systemNowIsLowMemory", String.valueOf(memoryInfo.systemNowIsLowMemory));
            tags.put("maxMemory", String.valueOf(memoryInfo.maxMemory));
            tags.put("totalMemory", String.valueOf(memoryInfo.totalMemory));
            tags.put("freeMemory", String.valueOf(memoryInfo.freeMemory));
            // fp is the percent of the currently allocated heap in use, e.g. total 64 and free 16
            // give (64-16)*100/64 = 75.
            long FP = Math.round((memoryInfo.totalMemory - memoryInfo.freeMemory) * 100.0 / memoryInfo.totalMemory);
            // fcp measures the same used heap against the heap ceiling, e.g. 48 used of a 256
            // maximum gives 19 after rounding 18.75.
            long FCP = Math.round((memoryInfo.totalMemory - memoryInfo.freeMemory) * 100.0 / memoryInfo.maxMemory);
            // lcp is the percent of device memory still available, e.g. 1536 of 3072 gives 50.
            long LCP = Math.round(memoryInfo.systemAvailableMemory * 100.0 / memoryInfo.systemTotalMemory);
            sentryTransaction.addMeasurement("fp", FP);
            sentryTransaction.addMeasurement("fcp", FCP);
            sentryTransaction.addMeasurement("lcp", LCP);
            sentryTransaction.finish("ok");
            // The transaction is finished first and then sent on a background thread, so the
            // caller does not wait for the send.
            BackgroundDispatcher.getInstance().execute(() -> EpaySentry.captureTransaction(sentryTransaction));
        } catch (Exception e) {
            LogUtil.e("内存信息上报异常", e);
        }
    }

    /**
     * The instance is built when getInstance first touches this class, and JVM class
     * initialization ensures it is built only once.
     */
    private static abstract class InstanceHolder {
        static final MemoryMonitor instance = new MemoryMonitor();
    }
}
