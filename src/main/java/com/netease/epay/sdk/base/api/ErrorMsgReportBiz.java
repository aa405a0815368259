/*
 * Holds an error's kind, code and message and, on execute, passes them to
 * ExceptionUtil.uploadSentry, with the code in an extra map under errorCode.
 */
package com.netease.epay.sdk.base.api;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an error the user met (its kind, code and message) through the SDK's error reporting.
 */
public class ErrorMsgReportBiz {
    private final String type;
    private final String code;
    private final String msg;

    public ErrorMsgReportBiz(String type, String code, String msg) {
        this.type = type;
        this.code = code;
        this.msg = msg;
    }

    public void execute() {
        Map<String, String> extra = new HashMap<>();
        extra.put("errorCode", code);
        ExceptionUtil.uploadSentry(type, msg, extra);
    }
}
