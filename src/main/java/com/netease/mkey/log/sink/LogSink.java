/*
 * Base for log sinks: open stores the target file name, minimum level, size limits and stop
 * condition, then hands a flush task to execute, and each subclass decides in flush what flushing
 * does. info and infoWithError submit INFO-level entries through submitLog.
 */
package com.netease.mkey.log.sink;

import android.text.TextUtils;
import android.util.Log;

import app.io.file.FileUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class LogSink {

    private int level = Log.DEBUG;

    private final Executor executor = Executors.newSingleThreadExecutor();

    public void info(String what, String how) {
        infoWithError(what, how, null);
    }

    public void infoWithError(String what, String how, Throwable error) {
        submitLog(Log.INFO, what, how, error);
    }

    private void submitLog(final int level, final String tag, final String message, final Throwable throwable) {
        // Entries sent before open, or with empty text, are dropped.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(message)) {
            return;
        }
        // Timestamp and thread id are captured on the calling thread.
        final long timestamp = System.currentTimeMillis();
        final long threadId = Thread.currentThread().getId();
        execute(new Runnable() {
            @Override
            public void run() {
                LogDates.formatTimestamp(timestamp);
                Log.println(Log.DEBUG, tag, threadId + "/" + message + "\n" + Log.getStackTraceString(throwable));
                // The stop condition is consulted only for entries at or above the level given to
                // open.
                if (LogSink.this.level <= level && listener != null) {
                    listener.shouldStop();
                }
            }
        });
    }

    private void execute(Runnable runnable) {

    }

    public void open(String baseDir, String category, int level, int maxFileSize, int maxCacheSize, final boolean flushAtOnce, StopCondition listener) {
        this.fileName = FileUtils.joinPath(baseDir, category);
        this.level = level;
        this.listener = listener;

        // Zero or negative sizes select the defaults of 8 MiB per file and 4 MiB of cache.
        if (maxFileSize > 0) {
            this.maxFileSize = maxFileSize;
        } else {
            this.maxFileSize = 8 * 1024 * 1024; // 8M file
        }
        if (maxCacheSize > 0) {
            this.maxCacheSize = maxCacheSize;
        } else {
            this.maxCacheSize = 4 * 1024 * 1024;
        }

        execute(new Runnable() {
            @Override
            public void run() {
                flush(flushAtOnce);
            }
        });
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * changeFiles carries the flushAtOnce flag given to open.
     */
    abstract void flush(boolean changeFiles);

    String fileName;

    private StopCondition listener;

    int maxCacheSize;

    int maxFileSize;

    public interface StopCondition {
        boolean shouldStop();
    }
}
