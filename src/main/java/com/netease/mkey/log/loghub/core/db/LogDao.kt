package com.netease.mkey.log.loghub.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.netease.mkey.log.model.LogEntry

/**
 * An insert result of 0 is treated by callers as failure.
 */
@Dao
interface LogDao {
    @Insert
    fun insert(entry: LogEntry): Long

    @Update
    fun updateEntries(vararg entries: LogEntry): Int

    // The callers pass a status here: every row that has it.
    @Query("SELECT * FROM local_logs_http WHERE status = :count ORDER BY id")
    fun queryLatest(count: Int): List<LogEntry>

    // The callers pass a status and a count: the oldest rows that have the status.
    @Query("SELECT * FROM local_logs_http WHERE status = :offset ORDER BY id LIMIT :limit")
    fun queryRange(offset: Int, limit: Int): List<LogEntry>

    @Query("SELECT COUNT(*) FROM local_logs_http")
    fun countAll(): Int

    // The callers pass two statuses: rows left in the first (an upload cut short) go back to the second.
    @Query("UPDATE local_logs_http SET status = :limit WHERE status = :offset")
    fun countRange(offset: Int, limit: Int): Int

    @Query("UPDATE local_logs_http SET status = :status WHERE id IN (:l)")
    fun updateStatus(status: Int, l: List<Long>): Int

    // The callers pass the ids of uploaded rows: those rows are deleted.
    @Query("DELETE FROM local_logs_http WHERE id IN (:l)")
    fun countByIds(l: List<Long>): Int

    @Query("DELETE FROM local_logs_http WHERE createTime < :timestamp")
    fun deleteOlderThan(timestamp: Long): Int
}
