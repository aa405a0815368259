/*
 * Opens a subclass's Room database and keeps built instances in a process-wide map keyed by name,
 * so hosts opening the same name share one instance. open() records the name, evicts the previous
 * name's entry when the name changes, and builds only on a cache miss. Readiness is posted to a
 * LiveData: right after the build if the file already exists, otherwise from the create callback.
 * Subclasses must override migrations, since the default getter throws.
 */
package com.netease.mkey.log.loghub.core.db

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.concurrent.ConcurrentHashMap

open class RoomDatabaseHost(private val context: Context, private val executors: ExecutorProvider) {
    /**
     * Written inside the synchronized openDatabase but read by getDatabase without a lock, so it
     * is volatile to make the write visible.
     */
    @Volatile
    private var database: RoomDatabase? = null
    /**
     * Stays null until markReady posts true.
     */
    private val databaseReady = MutableLiveData<Boolean?>()
    /**
     * The callback keeps this host so that onCreate can mark it ready.
     */
    private val callback: RoomDatabase.Callback = OpenCallback(executors, this)
    private var databaseName: String = ""

    @Synchronized
    private fun <T : RoomDatabase> openDatabase(klass: Class<T>, name: String) {
        // On a cache hit the build and the readiness check are both skipped.
        database = databaseCache[name]

        if (database == null) {
            val builder = Room.databaseBuilder(context, klass, name)
            val migrations: Array<Migration>? = this.migrations

            if (migrations != null) {
                builder.addMigrations(*migrations)
            }
            builder.setQueryExecutor(executors.getExecutor())
            // Lets the DAO be called synchronously from any thread, including the main thread, as
            // LogDispatcher does.
            builder.allowMainThreadQueries()
            builder.addCallback(callback)
            // When no migration path matches, Room drops and recreates the tables, which loses any
            // stored logs.
            builder.fallbackToDestructiveMigration()
            database = builder.build()
            databaseCache[name] = database!!
            // Room opens the file lazily, so this is true only for a file left by an earlier run;
            // a new file is marked ready from OpenCallback.onCreate.
            checkAndMarkReady(name)
        }
    }

    private fun databaseExists(name: String): Boolean {
        return context.getDatabasePath(name).exists()
    }

    private fun markReady() {
        // postValue may be called from any thread; observers receive the value on the main thread.
        databaseReady.postValue(true)
    }

    private fun checkAndMarkReady(name: String) {
        if (databaseExists(name)) {
            markReady()
        }
    }

    protected fun getDatabase(): RoomDatabase? {
        return database
    }

    fun <T : RoomDatabase> open(clazz: Class<T>, name: String) {
        if (!TextUtils.equals(this.databaseName, name)) {
            // Only the shared cache entry is removed; a later open of the old name builds a new
            // instance.
            databaseCache.remove(this.databaseName)
        }
        this.databaseName = name
        openDatabase(clazz, name)
    }

    protected fun onInit() {
    }

    protected open val migrations: Array<Migration>?
        get() = throw NullPointerException()

    class OpenCallback(private val executors: ExecutorProvider, private val host: RoomDatabaseHost) : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // initHost runs on the query executor rather than on the thread that created the
            // database.
            val task = Runnable { this.initHost(this.host) }
            executors.getExecutor().execute(task)
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
        }

        private fun initHost(host: RoomDatabaseHost) {
            host.onInit()
            host.markReady()
        }
    }

    companion object {
        /**
         * One map for every host in the process, keyed by database name.
         */
        private val databaseCache = ConcurrentHashMap<String, RoomDatabase>()
    }
}
