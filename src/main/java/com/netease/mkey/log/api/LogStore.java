/*
 * Declares the storage and upload operations the log hub works through. Rows are chosen by lists
 * of ids or by an int status. uploadLogs returns an Observable whose LogUploader carries the
 * server's response code, and the row operations report a count as an Integer.
 */
package com.netease.mkey.log.api;

import android.app.Application;

import com.netease.mkey.log.client.LogUploader;
import com.netease.mkey.log.model.LogEntry;

import java.util.List;

import io.reactivex.Observable;

/**
 * Written from its callers (LogHub's workers, init/LogBridge): the log store the hub works through.
 */
public interface LogStore {
    Application getContext();

    Integer deleteLogs(int status, List<Long> ids);

    Integer countPending();

    Observable<LogUploader> uploadLogs(List<String> logs);

    Integer markUploaded(List<Long> ids);

    void saveSetting(String body, int type);

    Integer countByStatus(int status);

    List<LogEntry> loadLogs(int status, int limit);

    Integer countLogs(int fromStatus, int toStatus);

    void saveLogs(List<LogEntry> logEntities);
}
