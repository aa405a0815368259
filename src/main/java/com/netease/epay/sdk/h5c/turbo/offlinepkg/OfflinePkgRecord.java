/*
 * Collects timing and outcome data for offline package handling and writes it to the debug log,
 * using static state that lives for the whole process. Calls without a package name fill the
 * global phases: init, check-update and compare. Calls with a package name fill a per-package
 * Record, which is created lazily in a shared map. The global summary is logged when the compare
 * end time is recorded. A package's summary is logged when its verify end time is recorded, so the
 * other timestamps must be stored before those two calls to show up. Separately, a hedge factor
 * integer is persisted in private SharedPreferences.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfflinePkgRecord {

    private static final String TAG = "OfflinePkgRecord";

    private static final String OFFLINE_PKG_HEDGE_SP_NAME = "_nep_h5c_offline_pkg_hedge_";
    private static final String HEDGE_FACTOR_NAME = "hedge_factor";

    /**
     * Global phase timestamps in whatever time base the callers pass. They stay 0 until recorded,
     * so a missing start makes the logged duration equal the raw end value.
     */
    private static long initTime;
    private static long checkUpdateStartTime;
    private static long checkUpdateEndTime;
    private static long compareStartTime;
    private static long compareEndTime;

    // key 为 pkgName
    private static final Map<String, Record> updateTimeMap = new ConcurrentHashMap<>(8);

    /**
     * Resets every global timestamp to 0 and drops all per-package records. The next record call
     * for a name then starts from a fresh Record.
     */
    public static void clear() {
        initTime = 0;
        checkUpdateStartTime = 0;
        checkUpdateEndTime = 0;
        compareStartTime = 0;
        compareEndTime = 0;
        updateTimeMap.clear();
    }

    /**
     * Reads the stored factor and returns 0 when nothing has been saved yet. It returns 1 if
     * reading throws, for example when activity is null and the call raises a NullPointerException
     * that the Throwable catch absorbs.
     */
    public static int getOfflinePkgInitHedgeFactor(Activity activity) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(OFFLINE_PKG_HEDGE_SP_NAME, Context.MODE_PRIVATE);
            return sp.getInt(HEDGE_FACTOR_NAME, 0);
        } catch (Throwable th) {
            LogUtil.e(th.getMessage());
            return 1;
        }
    }

    /**
     * Lazily creates the Record on first use, so any record call for a new name registers it. A
     * null name is never stored this way by the record methods, because each of them returns early
     * on an empty name.
     */
    public static Record getRecordByName(String name) {
        if (updateTimeMap.containsKey(name)) {
            return updateTimeMap.get(name);
        }
        final Record record = new Record();
        updateTimeMap.put(name, record);
        return record;
    }

    @SuppressLint("DefaultLocale")
    private static void print() {
        // Durations are differences of consecutive marks. For example, init 1000, check start
        // 1250, check end 1900, compare start 2000 and compare end 2040 log 250, 650 and 40 ms.
        LogUtil.d(TAG, String.format(
                "initTime: %d ms, checkUpdateTime: %d ms, compareTime: %d ms",
                checkUpdateStartTime - initTime,
                checkUpdateEndTime - checkUpdateStartTime,
                compareEndTime - compareStartTime
        ));
    }

    @SuppressLint("DefaultLocale")
    public static void printRecord(Record record) {
        // Each duration is end minus start of the same phase. Fields never set stay 0 or false, so
        // they show as 0 ms or false.
        LogUtil.d(TAG, String.format(
                "isPatch: %s, downloadTime: %d ms, installTime: %d ms, verifyTime: %d ms, verifyResult: %s",
                record.isPatch,
                record.downloadEndTime - record.downloadStartTime,
                record.installEndTime - record.installStartTime,
                record.verifyEndTime - record.verifyStartTime,
                record.isVerifySuccess
        ));
    }

    public static void recordCheckUpdateEndTime(long checkUpdateEndTime) {
        OfflinePkgRecord.checkUpdateEndTime = checkUpdateEndTime;
        LogUtil.d(TAG, String.format("recordCheckUpdateEndTime in %s", Thread.currentThread().getName()));
    }

    // 用于计算检查更新的等待时间
    // 开始调用检查更新时，记录此时的时间
    public static void recordCheckUpdateStartTime(long checkUpdateStartTime) {
        OfflinePkgRecord.checkUpdateStartTime = checkUpdateStartTime;
        LogUtil.d(TAG, String.format("recordCheckUpdateStartTime in %s", Thread.currentThread().getName()));
    }

    public static void recordCompareEndTime(long compareEndTime) {
        OfflinePkgRecord.compareEndTime = compareEndTime;
        LogUtil.d(TAG, String.format("recordCompareEndTime in %s", Thread.currentThread().getName()));

        // 在 compareTime 记录完后再进行打印
        print();
    }

    public static void recordCompareStartTime(long compareStartTime) {
        OfflinePkgRecord.compareStartTime = compareStartTime;
        LogUtil.d(TAG, String.format("recordCompareStartTime in %s", Thread.currentThread().getName()));
    }

    public static void recordDownloadEndTime(String name, long downloadEndTime) {
        // Empty or null names are ignored, so no Record is created for them. The same guard
        // appears in every per-package recorder.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).downloadEndTime = downloadEndTime;
        LogUtil.d(TAG, String.format("recordDownloadEndTime in %s", Thread.currentThread().getName()));
    }

    // true 代表是差分包，false 代表是全量包
    public static void recordDownloadPkgType(String name, boolean isPatch) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).isPatch = isPatch;
        LogUtil.d(TAG, String.format("recordDownloadPkgType in %s", Thread.currentThread().getName()));
    }

    public static void recordDownloadStartTime(String name, long downloadStartTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).downloadStartTime = downloadStartTime;
        LogUtil.d(TAG, String.format("recordDownloadStartTime in %s", Thread.currentThread().getName()));
    }

    public static void recordInitTime(long initTime) {
        OfflinePkgRecord.initTime = initTime;
        LogUtil.d(TAG, String.format("initTime in %s", Thread.currentThread().getName()));
    }

    public static void recordInstallEndTime(String name, long installEndTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).installEndTime = installEndTime;
        LogUtil.d(TAG, String.format("recordInstallEndTime in %s", Thread.currentThread().getName()));
    }

    public static void recordInstallStartTime(String name, long installStartTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).installStartTime = installStartTime;
        LogUtil.d(TAG, String.format("recordInstallStartTime in %s", Thread.currentThread().getName()));
    }

    /**
     * Written with apply(), so the save is asynchronous. A later read in the same process still
     * sees the new value through the in-memory preferences.
     */
    public static void recordOfflinePkgInitHedgeFactor(Activity activity, int hedgeFactor) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(OFFLINE_PKG_HEDGE_SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putInt(HEDGE_FACTOR_NAME, hedgeFactor).apply();
        } catch (Throwable th) {
            LogUtil.e(th.getMessage());
        }
    }

    public static void recordVerifyEndTime(String name, long verifyEndTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Fetched once so the same Record is both updated and printed. Download, install, type and
        // result must already be set on it to appear in this log line.
        final Record record = getRecordByName(name);
        record.verifyEndTime = verifyEndTime;
        LogUtil.d(TAG, String.format("recordVerifyEndTime in %s", Thread.currentThread().getName()));

        // print Record
        printRecord(record);
    }

    public static void recordVerifyResult(String name, boolean isVerifySuccess) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).isVerifySuccess = isVerifySuccess;
        LogUtil.d(TAG, String.format("recordVerifyResult in %s", Thread.currentThread().getName()));
    }

    public static void recordVerifyStartTime(String name, long verifyStartTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        getRecordByName(name).verifyStartTime = verifyStartTime;
        LogUtil.d(TAG, String.format("recordVerifyStartTime in %s", Thread.currentThread().getName()));
    }

    /**
     * Plain mutable holder, one per package name. Fields are written from whatever thread calls
     * the recorders, with no synchronization of their own.
     */
    public static class Record {

        public long downloadStartTime;
        public long downloadEndTime;

        public long verifyStartTime;
        public long verifyEndTime;

        public long installStartTime;
        public long installEndTime;

        public boolean isPatch;
        public boolean isVerifySuccess;
    }
}
