/*
 * Writes tagged messages to logcat and optionally appends them to per-day files, doing both on one
 * shared single-thread executor. The public debug, error and info methods all funnel into
 * logAsync, which stamps the time and caller thread id on the calling thread and queues the work.
 * setup supplies the log directory and minimum level; while the directory is empty, file output is
 * skipped but logcat output still happens. Formatters are kept per thread because SimpleDateFormat
 * instances hold mutable state.
 */
package com.netease.mkey.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class LogWriter {
    /**
     * One formatter per thread, created lazily by getTimeFormat and getDayFormat.
     */
    private final static ThreadLocal<DateFormat> timeFormat = new ThreadLocal<>();
    private final static ThreadLocal<DateFormat> dayFormat = new ThreadLocal<>();

    private static int level = Log.DEBUG;

    /**
     * A single worker keeps queued entries in submission order, so file appends never overlap.
     */
    private final static Executor writeExecutor = Executors.newSingleThreadExecutor();

    public static void debug(String tag, String text, boolean logToFileAlso) {
        debug(tag, text, null, logToFileAlso);
    }

    public static void debug(String tag, String text, Throwable throwable, boolean logToFileAlso) {
        logAsync(Log.DEBUG, tag, text, throwable, logToFileAlso);
    }

    public static void error(String tag, String text, boolean logToFileAlso) {
        error(tag, text, null, logToFileAlso);
    }

    public static void error(String tag, String text, Throwable throwable, boolean logToFileAlso) {
        logAsync(Log.ERROR, tag, text, throwable, logToFileAlso);
    }

    public static void info(String tag, String text, boolean logToFileAlso) {
        info(tag, text, null, logToFileAlso);
    }

    public static void info(String tag, String text, Throwable throwable, boolean logToFileAlso) {
        logAsync(Log.INFO, tag, text, throwable, logToFileAlso);
    }

    public static void logAsync(final int level, final String tag, final String text, final Throwable throwable, final boolean logToFileAlso) {
        // Time and thread id are taken before queueing so they describe the caller, not the worker
        // thread.
        final String time = getTimeFormat().format(new Date());
        final long threadId = Thread.currentThread().getId();

        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The level is read when the task runs, so a setup call made after queueing still
                // filters earlier entries; entries below it are dropped from both logcat and file.
                if (LogWriter.level > level) {
                    return;
                }
                // Every passing entry goes to logcat at verbose priority whatever its level; a
                // null throwable adds an empty stack trace.
                android.util.Log.v(tag, threadId + "/" + text + "\n" + Log.getStackTraceString(throwable));
                if (logToFileAlso) {
                    appendLogBody(tag, time, text, throwable);
                }
            }
        });
    }

    public static void setup(String logDir, int level) {
        LogWriter.logDir = logDir;
        LogWriter.level = level;
    }

    private static void appendLogBody(String tag, String time, String text, Throwable throwable) {
        // Passes an empty file tag, so these entries land in the plain per-day file, while the
        // message tag appears inside each line.
        appendLogEntry("", tag, time, text, throwable);
    }

    /**
     * E.g. tag "net" gives "<yyyyMMdd>.net.log", and an empty or null tag gives "<yyyyMMdd>.log".
     */
    static String buildFileName(String logTag) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDayFormat().format(new Date()));
        if (!TextUtils.isEmpty(logTag)) {
            builder.append(".").append(logTag);
        }
        builder.append(".log");
        return builder.toString();
    }

    private static String buildFilePath(String logTag) {
        File dir = new File(logDir);
        if (!dir.exists()) {
            // Creates the directory, including parents, on first use.
            dir.mkdirs();
        }
        return logDir + "/" + buildFileName(logTag);
    }

    /**
     * Each entry is "time: tag: text" on one line, followed by the stack trace when a throwable is
     * given.
     */
    private static String buildMessage(String tag, String time, String text, Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        builder.append(time);
        builder.append(": ").append(tag).append(": ").append(text).append("\n");
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable));
            builder.append("\n");
        }
        return builder.toString();
    }

    private static void appendLogEntry(String tag, String logTag, String time, String text, Throwable throwable) {
        // With no directory configured, file logging is off.
        if (TextUtils.isEmpty(logDir)) {
            return;
        }
        String message = buildMessage(logTag, time, text, throwable);
        writeText(message, buildFilePath(tag));
    }

    private static String logDir;

    /**
     * Opens the file in append mode for each entry; returns false for empty text or path, or after
     * printing the exception when writing throws.
     */
    private static boolean writeText(String txt, String filePath) {
        if (TextUtils.isEmpty(txt)) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean result = false;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, true));
            writer.write(txt);
            writer.flush();
            writer.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static final DateFormat getTimeFormat() {
        DateFormat format = timeFormat.get();
        if (format == null) {
            format = new SimpleDateFormat("MM-dd HH:mm:ss.ms", Locale.getDefault());
            timeFormat.set(format);
        }
        return format;
    }

    private static final DateFormat getDayFormat() {
        DateFormat format = dayFormat.get();
        if (format == null) {
            format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            dayFormat.set(format);
        }
        return format;
    }
}
