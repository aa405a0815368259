/*
 * Room database of LogEntry rows at schema version 2, built and cached through RoomDatabaseHost
 * under the name "log". open() must run before logDao is read, because the cast below throws while
 * the host's database is null.
 */
package com.netease.mkey.log.loghub.core.db

import android.content.Context
import androidx.room.RoomDatabase
import com.netease.mkey.log.model.LogEntry
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class LogDatabase(context: Context, executors: ExecutorProvider) : RoomDatabaseHost(context, executors) {
    @androidx.room.Database(entities = [LogEntry::class], version = 2, exportSchema = false)
    abstract class Database : RoomDatabase() {

        abstract fun logDao(): LogDao
    }

    private val database: Database
        get() {
            val database = getDatabase()
            // The cast is what links the untyped instance held by the host to this class's
            // logDao().
            return database as Database
        }

    /**
     * This override is required: the base getter throws, and openDatabase reads it on every build.
     */
    override val migrations: Array<Migration>
        get() = arrayOf<Migration>(MIGRATION_1_2)

    val logDao: LogDao
        get() = this.database.logDao()

    fun open() {
        // "log" is both the database file name and the key in the host's shared cache.
        open(Database::class.java, "log")
    }

    companion object {
        private val MIGRATION_1_2: Migration = object : Migration(
            1,
            2
        ) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS keeps the upgrade from failing when the table is already present;
                // status and createTime default to 0 for rows written without them.
                database.execSQL("CREATE TABLE IF NOT EXISTS `local_logs_http` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`content` TEXT,`status` INTEGER DEFAULT 0 NOT NULL, `createTime` INTEGER DEFAULT 0 NOT NULL)");
            }
        }
    }
}
