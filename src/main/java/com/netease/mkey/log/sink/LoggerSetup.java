/*
 * Each start call builds a fresh DatedLogSink and makes it the shared sink through init, replacing
 * any earlier one.
 */
package com.netease.mkey.log.sink;

public class LoggerSetup extends LoggerBase {
    public static void start(String tag, String baseDir, String category, int level, final int maxFileSize, final int maxCacheSize, final boolean flushAtOnce, LogSink.StopCondition stopCondition) {
        init(new DatedLogSink(), tag, baseDir, category, level, maxFileSize, maxCacheSize, flushAtOnce, stopCondition);
    }
}
