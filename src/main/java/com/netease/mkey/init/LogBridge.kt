/*
 * Adapts the LogStore interface to the LogDispatcher that the initializer holds. The repository is
 * looked up again on each call, so calls made before initHooks assigns it return null or do
 * nothing. After that they forward to the dispatcher.
 */
package com.netease.mkey.init

import android.app.Application
import com.netease.mkey.log.api.LogStore
import com.netease.mkey.log.client.LogUploader
import com.netease.mkey.log.model.LogEntry

class LogBridge(
        private val appContext: Application,
        private val initializer: LogAppInitializer
): LogStore {

    override fun getContext(): Application {
        return appContext
    }

    /**
     * Forwards limit and ids to updateLogStatus and returns its result.
     */
    override fun deleteLogs(limit: Int, ids: List<Long>): Int? {
        return initializer.getLogRepository()?.updateLogStatus(limit, ids)
    }

    override fun countPending(): Int? {
        return initializer.getLogRepository()?.countLogs()
    }

    override fun uploadLogs(logs: List<String>): io.reactivex.Observable<LogUploader>? {
        return initializer.getLogRepository()?.submitLogs(logs)
    }

    /**
     * Forwards the ids to deleteLogsByIds and returns its result.
     */
    override fun markUploaded(ids: List<Long>): Int? {
        return initializer.getLogRepository()?.deleteLogsByIds(ids)
    }

    /**
     * Stores body and type through insertLog. Nothing is returned, and the call is a no-op without
     * a repository.
     */
    override fun saveSetting(body: String, type: Int) {
        initializer.getLogRepository()?.insertLog(body, type)
    }

    /**
     * Passes status as the single argument of deleteLogsOlderThan and returns that count.
     */
    override fun countByStatus(status: Int): Int? {
        return initializer.getLogRepository()?.deleteLogsOlderThan(status)
    }

    override fun loadLogs(offset: Int, limit: Int): List<LogEntry>? {
        return initializer.getLogRepository()?.queryLogs(offset, limit)
    }

    /**
     * Forwards both values to countLogsBetween.
     */
    override fun countLogs(id: Int, status: Int): Int? {
        return initializer.getLogRepository()?.countLogsBetween(id, status)
    }

    override fun saveLogs(logEntities: List<LogEntry>) {
        // The list is copied into an array to pass it on.
        initializer.getLogRepository()?.updateLogEntries(logEntities.toTypedArray())
    }
}
