/*
 * Holds one process-wide sink and tag in static fields shared by all subclasses. init replaces
 * both and opens the new sink; info routes through whichever sink is current and does nothing when
 * none is set.
 */
package com.netease.mkey.log.sink;

import android.text.TextUtils;

public abstract class LoggerBase {

    private static String tag = null;

    private static LogSink sink = null;

    /**
     * E.g. tag "app" and category "net" give "[app]net"; a null or empty tag leaves the category
     * unchanged.
     */
    protected static String withTag(String category) {
        if (!TextUtils.isEmpty(tag)) {
            category = "[" + tag + "]" + category;
        }
        return category;
    }

    protected static void init(LogSink sink, String tag, String baseDir, String category, int level, int maxFileSize, int maxCacheSize, boolean flushAtOnce, LogSink.StopCondition stopCondition) {
        LoggerBase.sink = sink;
        LoggerBase.tag = tag;

        sink.open(baseDir, category, level, maxFileSize, maxCacheSize, flushAtOnce, stopCondition);
    }

    public static void info(String category, String detail) {
        LogSink sink = getSink();
        if (sink != null) {
            String taggedCategory = withTag(category);
            identity(detail);
            sink.info(taggedCategory, detail);
        }
    }

    protected static String identity(String value) {
        return value;
    }

    protected static LogSink getSink() {
        return sink;
    }
}
