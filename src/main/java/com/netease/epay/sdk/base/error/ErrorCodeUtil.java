/*
 * Formats error messages for display, appending the server code only when it adds something.
 */
package com.netease.epay.sdk.base.error;

import android.text.TextUtils;

import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Error texts as the pages show them.
 */
public class ErrorCodeUtil {

    /**
     * The message followed by its code, e.g. "Failed (FC0002)"; a message that already names its code,
     * or a success, stays as it is.
     */
    public static String appendStdCodeIfNeed(String code, String msg) {
        // With code FC0002, Failed becomes Failed(FC0002), with no space; the code 000000, an
        // empty code or message, or a message already containing the code comes back unchanged,
        // null included.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(msg) || "000000".equals(code) || msg.contains(code)) {
            return msg;
        }
        return msg + "(" + code + ")";
    }

    /**
     * Adds the link of the server's guide to the message. GuideContent carries no link in this build,
     * so the message stays as it is.
     */
    public static void addGuideLinkIfNeed(NewBaseResponse response) {
    }
}
