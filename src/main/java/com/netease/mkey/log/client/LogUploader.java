/*
 * Pairs a batch of log lines with the response code of its upload; responseCode stays null until
 * LogUploadFactory's request returns.
 */
package com.netease.mkey.log.client;

import java.util.List;

/**
 * Written from its callers (LogHub's consumer, LogDispatcher): one upload of a batch of log lines and
 * the HTTP code it got.
 */
public class LogUploader {
    public final List<String> logs;
    public Integer responseCode;

    public LogUploader(List<String> logs) {
        this.logs = logs;
    }
}
