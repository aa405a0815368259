/*
 * Thin wrappers over android.util.Log at each level, logging either under defaultTag or under a
 * given tag. Messages with arguments pass through format, which never throws: with no arguments
 * the text is logged as is, and a bad format string logs the raw text.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/**
 * The SDK's log: a tag and a message, formatted with String.format when arguments are given.
 */
public class LogUtil {
    /**
     * Public and mutable, and every overload without a tag reads it at call time.
     */
    public static String defaultTag = "epaysdk";

    private static String format(String msg, Object... args) {
        // With no arguments the message is not parsed, so a literal percent sign is logged
        // unchanged. A null message logs as null.
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            // A mismatch such as %d given a string throws IllegalFormatException, which is caught
            // here so logging never crashes the caller.
            return msg;
        }
    }

    public static void v(String msg) {
        Log.v(defaultTag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void d(String msg) {
        Log.d(defaultTag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    /**
     * The code is the message and the throwable's stack trace follows it.
     */
    public static void d(Throwable e, String code) {
        Log.d(defaultTag, String.valueOf(code), e);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs like debug: one call carrying the whole message.
     */
    public static void dMax(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(defaultTag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    /**
     * The tag comes first, then the throwable, then the message, and the message may be null.
     */
    public static void w(String tag, Throwable e, String msg) {
        Log.w(tag, String.valueOf(msg), e);
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String msg) {
        Log.e(defaultTag, String.valueOf(msg));
    }

    /**
     * A Throwable second argument selects this overload over the Object... one, because exact
     * arity wins. The stack trace is therefore kept.
     */
    public static void e(String msg, Throwable e) {
        Log.e(defaultTag, String.valueOf(msg), e);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * A message formatted with its arguments, under the default tag.
     */
    public static void v(String msg, Object... args) {
        Log.v(defaultTag, format(msg, args));
    }

    public static void d(String msg, Object... args) {
        Log.d(defaultTag, format(msg, args));
    }

    public static void i(String msg, Object... args) {
        Log.i(defaultTag, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(defaultTag, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(defaultTag, format(msg, args));
    }

    public static void clearMsgLogging() {
    }
}
