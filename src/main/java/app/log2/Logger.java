/*
 * Static logger that timestamps each call on the caller's thread and hands the work to a single
 * background thread, which keeps entries in submission order. There, entries whose level is at
 * least the configured level go to logcat, and when requested are appended as a line to a per-day
 * file in the configured directory. configure sets the directory and minimum level; until a
 * directory is set, nothing is written to disk.
 */
package app.log2;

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

final class Logger {

    private static String logDirectory;

    private static int logLevel = Log.DEBUG;

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own formatter instances.
     */
    private static final ThreadLocal<DateFormat> timeFormatCache = new ThreadLocal<>();
    private static final ThreadLocal<DateFormat> dayFormatCache = new ThreadLocal<>();
    /**
     * One worker thread serializes logcat output and file appends, so concurrent callers never
     * interleave writes to the same file.
     */
    private static final Executor logExecutor = Executors.newSingleThreadExecutor();

    public static void debug(String tag, String msg, Throwable throwable, boolean saveToFile) {
        log(Log.DEBUG, tag, msg, throwable, saveToFile);
    }

    public static void debug(String tag, String msg, boolean saveToFile) {
        debug(tag, msg, null, saveToFile);
    }

    public static void error(String tag, String msg, Throwable throwable, boolean saveToFile) {
        log(Log.ERROR, tag, msg, throwable, saveToFile);
    }

    public static void error(String tag, String msg, boolean saveToFile) {
        error(tag, msg, null, saveToFile);
    }

    /**
     * The name is the current day in yyyyMMdd form, then '.' and the module if one is given, then
     * '.log'; with an empty module, as writeEntry passes, it is just the day plus '.log'.
     */
    static String buildFileName(String module) {
        StringBuilder name = new StringBuilder();
        DateFormat formatter = getDayFormat();
        name.append(formatter.format(new Date()));
        if (!TextUtils.isEmpty(module)) {
            name.append(".").append(module);
        }
        name.append(".log");

        return name.toString();
    }

    public static void info(String tag, String msg, Throwable throwable, boolean saveToFile) {
        log(Log.INFO, tag, msg, throwable, saveToFile);
    }

    public static void info(String tag, String msg, boolean saveToFile) {
        info(tag, msg, null, saveToFile);
    }

    public static void configure(String directory, int loggingLevel) {
        logDirectory = directory;
        logLevel = loggingLevel;
    }

    public static void log(final int level, final String tag, final String msg, final Throwable throwable,
                           final boolean saveToFile) {
        // Time and thread id are captured here, before queuing, so they describe the caller rather
        // than the worker.
        final String timeStamp = getTimeFormat().format(new Date());
        final long threadId = Thread.currentThread().getId();
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The level is read when the task runs, so a configure call made just after
                // logging still affects already queued entries.
                if (logLevel <= level) {
                    // Every accepted entry goes to logcat at verbose priority, prefixed by the
                    // caller's thread id; getStackTraceString returns an empty string for a null
                    // throwable.
                    Log.v(tag, threadId + "/" + msg + "\n" + Log.getStackTraceString(throwable));
                    if (saveToFile) {
                        writeEntry(tag, timeStamp, msg, throwable);
                    }

                }
            }
        });

    }

    private static String buildLogLine(String tag, String timeStamp, String msg, Throwable throwable) {
        StringBuilder message = new StringBuilder();
        message.append(timeStamp).append(": ").append(tag).append(": ").append(msg).append("\n");
        if (throwable != null) {
            message.append(Log.getStackTraceString(throwable)).append("\n");
        }

        return message.toString();
    }

    private static final DateFormat getDayFormat() {
        DateFormat formatter = dayFormatCache.get();
        if (formatter == null) {
            formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            dayFormatCache.set(formatter);
        }
        return formatter;
    }

    /**
     * Creates the directory on demand before building the path.
     */
    private static String getLogFilePath(String module) {
        File dir = new File(logDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return logDirectory + "/" + buildFileName(module);
    }

    private static final DateFormat getTimeFormat() {
        DateFormat formatter = timeFormatCache.get();
        if (formatter == null) {
            formatter = new SimpleDateFormat("MM-dd HH:mm:ss.ms", Locale.getDefault());
            timeFormatCache.set(formatter);
        }
        return formatter;
    }

    private static void writeEntry(String tag, String timeStamp, String msg, Throwable throwable) {
        writeEntryToFile("", tag, timeStamp, msg, throwable);
    }

    private static void writeEntryToFile(String module, String tag, String timeStamp, String msg, Throwable throwable) {
        // An unset or empty directory disables file logging silently.
        if (TextUtils.isEmpty(logDirectory)) {
            return;
        }

        appendToFile(buildLogLine(tag, timeStamp, msg, throwable), getLogFilePath(module));

    }

    private static boolean appendToFile(String logContent, String filePath) {
        if (TextUtils.isEmpty(logContent)) {
            return false;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        boolean success = false;
        BufferedWriter buf = null;
        try {
            // The true flag opens the file in append mode, so each day's entries accumulate in one
            // file.
            buf = new BufferedWriter(new FileWriter(filePath, true));
            buf.write(logContent);
            buf.flush();
            buf.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }
}
