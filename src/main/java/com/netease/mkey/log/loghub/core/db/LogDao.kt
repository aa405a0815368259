package com.netease.mkey.log.loghub.core.db

import com.netease.mkey.log.model.LogEntry

/**
 * An insert result of 0 is treated by callers as failure.
 */
interface LogDao {
    fun insert(entry: LogEntry): Long

    fun updateEntries(vararg entries: LogEntry): Int

    fun queryLatest(count: Int): List<LogEntry>

    fun queryRange(offset: Int, limit: Int): List<LogEntry>

    fun countAll(): Int

    fun countRange(offset: Int, limit: Int): Int

    fun updateStatus(status: Int, l: List<Long>): Int

    fun countByIds(l: List<Long>): Int

    fun deleteOlderThan(timestamp: Long): Int
}
