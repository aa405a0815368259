/*
 * Date helpers for the sink logs; both methods share one static Date and static formatters, so
 * calls from several threads share that mutable state. formatTimestamp returns the cached text
 * when the same millisecond is asked for twice in a row.
 */
package com.netease.mkey.log.sink;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogDates {

    static String formatTimestamp(long timestamp) {
        if (timestamp == lastTimestamp) {
            return lastTimeText;
        }
        cachedDate.setTime(timestamp);
        lastTimestamp = timestamp;
        return lastTimeText = timeFormat.format(cachedDate);
    }

    private final static DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private final static DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    private static long lastTimestamp = 0;
    private static String lastTimeText;

    private final static Date cachedDate = new Date();

    /**
     * An empty category yields only the day text; "common" yields "common_" followed by it.
     */
    static String buildFileName(String category) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(category)) {
            builder.append(category).append("_");
        }
        cachedDate.setTime(System.currentTimeMillis());
        builder.append(dayFormat.format(cachedDate));
        return builder.toString();
    }
}
