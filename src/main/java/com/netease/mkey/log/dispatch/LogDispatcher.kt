/*
 * Sits in front of the log database and the upload factory. It inserts, queries, re-marks and
 * deletes log rows through LogDao, and turns lists of log strings into upload Observables. It also
 * runs work on three thread pools or on the main thread. Either dependency may be null: the data
 * methods then return null or false, or do nothing.
 */
package com.netease.mkey.log.dispatch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.netease.mkey.log.client.LogUploadFactory
import com.netease.mkey.log.client.LogUploader
import com.netease.mkey.log.loghub.core.db.LogDatabase
import com.netease.mkey.log.model.LogEntry

class LogDispatcher(context: Context, private val database: LogDatabase?, private val repository: LogUploadFactory?) {
    /**
     * Runs actions one at a time in the order they are submitted, unlike the pools of 5 and 3
     * threads below.
     */
    private val singleExecutor = java.util.concurrent.Executors.newSingleThreadExecutor()
    private val poolExecutor = java.util.concurrent.Executors.newFixedThreadPool(5)
    private val workExecutor = java.util.concurrent.Executors.newFixedThreadPool(3)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnMainThread(runnable: Runnable?) {
        if (runnable == null) return
        // On the main thread the runnable runs at once; on any other thread it is posted and runs
        // later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    fun runOnWorkExecutor(action: () -> Unit) {
        workExecutor.execute { runWorkAction(action) }
    }

    private fun toObservable(data: LogUploader): io.reactivex.Observable<LogUploader>? = repository?.createObservable(data)

    fun countLogs(): Int? = database?.logDao?.countAll()

    /**
     * Deletes the rows with these ids (countByIds), once their upload has succeeded.
     */
    fun deleteLogsByIds(ids: List<Long>): Int? = database?.logDao?.countByIds(ids)

    /**
     * Sets every row whose status equals offset to the status limit, and returns how many rows
     * changed.
     */
    fun countLogsBetween(offset: Int, limit: Int): Int? = database?.logDao?.countRange(offset, limit)

    fun deleteLogsOlderThan(days: Int): Int? {
        return database?.logDao?.let { dao ->
            dao.deleteOlderThan(System.currentTimeMillis() - days.toLong() * 24L * 60L * 60L * 1000L)
        }
    }

    fun queryLogs(offset: Int, limit: Int): List<LogEntry>? {
        return try {
            when {
                // A limit of 0 or more returns at most limit rows that have status offset, oldest
                // id first. A negative limit returns every row with that status.
                limit >= 0 -> database?.logDao?.queryRange(offset, limit)
                else -> database?.logDao?.queryLatest(offset)
            }
        } catch (e: Exception) {
            // A query error returns null, the same as a missing database, so callers cannot tell
            // the two apart.
            e.printStackTrace()
            null
        }
    }

    fun updateLogStatus(status: Int, ids: List<Long>): Int? {
        // Sets the status of the rows whose ids are in the list and returns the count updated.
        return database?.logDao?.updateStatus(status, ids)
    }

    fun insertLog(body: String, level: Int): Boolean {
        return try {
            val logEntry = LogEntry(body, level)
            // Room returns the new row id; a missing database maps to 0 and so to false.
            val insert = database?.logDao?.insert(logEntry) ?: 0L
            insert != 0L
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Wraps the strings in a LogUploader and asks the factory for an Observable; the result is
     * null when there is no factory.
     */
    fun submitLogs(logs: List<String>): io.reactivex.Observable<LogUploader>? = toObservable(LogUploader(logs))

    fun updateLogEntries(logEntities: Array<LogEntry>) {
        try {
            // The array is spread into the vararg; Room matches each entry to its row by primary
            // key.
            database?.logDao?.updateEntries(*logEntities)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun runOnSingleExecutor(action: () -> Unit) {
        singleExecutor.execute { runSingleAction(action) }
    }

    fun runOnPoolExecutor(action: () -> Unit) {
        poolExecutor.execute { runPoolAction(action) }
    }

    /**
     * Each of the three wrappers prints an Exception and does not rethrow it, so a failing action
     * ends quietly; an Error still propagates.
     */
    private fun runWorkAction(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun runSingleAction(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun runPoolAction(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
