/*
 * Opens a ZipLogSink whose category gets the current day appended, e.g. "common" becomes
 * "common_<yyyyMMdd>".
 */
package com.netease.mkey.log.sink;

public class DatedLogSink extends ZipLogSink {
    @Override
    public void open(String baseDir, String category, int level, int maxFileSize, int maxCacheSize, boolean flushAtOnce, StopCondition listener) {
        super.open(baseDir, LogDates.buildFileName(category), level, maxFileSize, maxCacheSize, flushAtOnce, listener);
    }
}
