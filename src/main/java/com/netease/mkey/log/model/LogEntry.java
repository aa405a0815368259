/*
 * Room maps each instance to one row. id is assigned by the database on insert, and createTime is
 * stamped in wall-clock ms when the object is built, not when it is inserted. The Java field level
 * holds the status, so filtering by status reads level.
 */
package com.netease.mkey.log.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Written from its callers (LogHub's workers, LogDao, LogDispatcher): one row of the table local_logs_http.
 */
@Entity(tableName = "local_logs_http")
public class LogEntry {
    /**
     * New objects leave it at 0, which Room treats as unset, so it assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String content;
    // The row's status column.
    @ColumnInfo(name = "status", defaultValue = "0")
    public int level;
    @ColumnInfo(defaultValue = "0")
    public long createTime;

    public LogEntry(String content, int level) {
        this.content = content;
        this.level = level;
        this.createTime = System.currentTimeMillis();
    }

    public static final class StatusType {
        /**
         * The codes are instance constants, so they are read through this one shared object.
         */
        public static final StatusType DEFAULT = new StatusType();

        // Stored with the user info appended, waiting for upload (the column's default).
        public final int uploaded = 0;
        // Taken by an upload that has not answered yet.
        public final int pending = 1;
        // Stored before the user info was known.
        public final int failed = 2;
    }
}
