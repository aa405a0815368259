/*
 * Logging wrapper over android.util.Log that writes only while the static debug flag is true.
 * Every message goes out under one fixed TAG, with the caller's tag prefixed as "tag:msg". The
 * varargs overloads join their arguments into one string and then delegate to the String
 * overloads.
 */
package com.netease.glav.utils;

import android.util.Log;

/**
 * Log工具，类似android.util.Log，仅在debug开启时输出。
 */
public class DLog {

    private final static String TAG = "glshortvideo->";
    /**
     * Starts false, so nothing is written until this flag is set to true.
     */
    private static boolean debug = false;

    public static void d(String tag, Object... msg) {
        String text = getMsgByData(msg);
        // text is a String, so this call resolves to the more specific d(String, String) overload
        // rather than back into this varargs method.
        DLog.d(tag,text);
    }

    public static void e(String tag, Object... msg) {
        String text = getMsgByData(msg);
        DLog.e(tag,text);
    }

    /**
     * Each argument goes through String.valueOf, so a null element becomes "null". Every element,
     * including the last, is followed by one space, and no arguments yield "".
     */
    public static String getMsgByData(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object str : msg) {
            sb.append(String.valueOf(str));
            sb.append(" ");
        }
        return sb.toString();
    }

    public static void i(String tag, Object... msg) {
        String text = getMsgByData(msg);
        DLog.i(tag,text);
    }

    public static void w(String tag, Object... msg) {
        String text = getMsgByData(msg);
        DLog.w(tag,text);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // The debug check happens here, after the varargs overloads have already built the
            // string.
            Log.d(TAG, tag + ":" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(TAG, tag + ":" + msg);
        }
    }

    public static void i(String tag,String msg) {
        if (debug) {
            Log.i(TAG, tag + ":" + msg);
        }
    }

    public static void w(String tag,String msg) {
        if (debug) {
            Log.w(TAG, tag + ":" + msg);
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
}
