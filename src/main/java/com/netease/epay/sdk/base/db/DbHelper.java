/*
 * init registers each Database, mapping every one of its table names to one shared helper, and the
 * file is opened lazily by the first getDbHelper. Tables that are DbTable instances are also kept
 * for DataSupport's lookup.
 */
package com.netease.epay.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the SDK's databases; a table is reached by its name. A new version drops and re-creates the
 * tables (they hold caches only).
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final Map<String, DbHelper> helpers = new HashMap<>();
    private static final Map<String, DbTable> tables = new HashMap<>();
    private final Database database;

    private DbHelper(Context context, Database database) {
        super(context, database.getName(), null, database.getVersion());
        this.database = database;
    }

    public static synchronized void init(Context context, List<Database> databases) {
        for (Database database : databases) {
            // The application context lets the static map hold helpers without keeping an Activity
            // alive.
            DbHelper helper = new DbHelper(context.getApplicationContext(), database);
            for (Table table : database.getTables()) {
                // Table names are global keys: a later database that declares the same table name
                // takes it over.
                helpers.put(table.getName(), helper);
                if (table instanceof DbTable) {
                    tables.put(table.getName(), (DbTable) table);
                }
            }
        }
    }

    /**
     * The database that holds the table, or null before init.
     */
    public static synchronized SQLiteDatabase getDbHelper(String tableName) {
        DbHelper helper = helpers.get(tableName);
        // getWritableDatabase opens or creates the file on first use, running onCreate or
        // onUpgrade at that moment.
        return helper != null ? helper.getWritableDatabase() : null;
    }

    static synchronized DbTable getTable(String tableName) {
        return tables.get(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : database.getTables()) {
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Table table : database.getTables()) {
            // Every table of the database is dropped and created again, so all saved rows are lost
            // when the version goes up.
            db.execSQL("DROP TABLE IF EXISTS " + table.getName());
        }
        onCreate(db);
    }
}
