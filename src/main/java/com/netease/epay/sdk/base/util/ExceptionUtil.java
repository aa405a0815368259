/*
 * Sends every error report to LogUtil. Handled exceptions and printException log at error level.
 * The uploadSentry overloads log at warning level with their code or exception, message and extra
 * map, and the shorter overloads pass null for whatever they omit.
 */
package com.netease.epay.sdk.base.util;

import java.util.Map;

/**
 * Reports caught exceptions and error codes (to the log; the crash reporting service is not part of this
 * build).
 */
public class ExceptionUtil {

    public static void handleException(Throwable e, String code) {
        LogUtil.e("ExceptionUtil", "%s: %s", code, e);
    }

    public static void printException(Throwable e, String msg) {
        // This resolves to LogUtil.e(String, Throwable), so the stack trace is logged under the
        // default tag. A null msg shows as null.
        LogUtil.e(String.valueOf(msg), e);
    }

    public static void uploadSentry(String code) {
        uploadSentry(code, null, null);
    }

    public static void uploadSentry(String code, String msg) {
        uploadSentry(code, msg, null);
    }

    public static void uploadSentry(Throwable e, String msg, Map<String, String> extra) {
        LogUtil.w("ExceptionUtil", "%s: %s %s", msg, e, extra);
    }

    public static void uploadSentry(String code, String msg, Map<String, String> extra) {
        LogUtil.w("ExceptionUtil", "%s: %s %s", code, msg, extra);
    }
}
