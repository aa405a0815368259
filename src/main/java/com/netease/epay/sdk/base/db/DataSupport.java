/*
 * Base class for rows: a subclass's fields map by index onto the columns of its DbTable, and save,
 * update, delete and query use the field at primaryIndex as the key. Values go to SQLite as text,
 * and setField parses them back by field type. Each operation returns a neutral result (-1, 0 or
 * this row) when the table has no registered database or an exception occurs, reporting the
 * exception through ExceptionUtil.
 */
package com.netease.epay.sdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a DbTable: saved and read back by its primary key.
 */
public class DataSupport {

    /**
     * Uses the table registered with DbHelper when there is one; otherwise it builds a DbTable
     * from the class on every call, and that table's name must still be registered for getDbHelper
     * to return a database.
     */
    private DbTable table() {
        String name = DbTable.nameOf(getClass());
        DbTable table = DbHelper.getTable(name);
        return table != null ? table : new DbTable(getClass());
    }

    private ContentValues values(DbTable table) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (int i = 0; i < table.fields.size(); i++) {
            // fields and columns are parallel lists, so field i is written to column i. Every
            // value is stored as text (a long 42 as "42"), and null stays null.
            Object value = table.fields.get(i).get(this);
            values.put(table.columns.get(i), value != null ? String.valueOf(value) : null);
        }
        return values;
    }

    private String[] keyArgs(DbTable table) throws IllegalAccessException {
        // The key goes through String.valueOf, the same text form values() stores, so the where
        // clause matches the saved key column.
        return new String[]{String.valueOf(table.fields.get(table.primaryIndex).get(this))};
    }

    /**
     * Saves this row (replacing the row with the same key): its row id, -1 when not saved (the
     * database is not open).
     */
    public long save() {
        DbTable table = table();
        SQLiteDatabase db = DbHelper.getDbHelper(table.getName());
        if (db == null) {
            return -1;
        }
        try {
            // CONFLICT_REPLACE deletes any row that clashes on a unique key and then inserts this
            // one, so save also acts as an upsert.
            return db.insertWithOnConflict(table.getName(), null, values(table), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0170");
            return -1;
        }
    }

    /**
     * Writes this row over the saved row with its key: the rows changed (0 when none has the key).
     */
    public int update() {
        DbTable table = table();
        SQLiteDatabase db = DbHelper.getDbHelper(table.getName());
        if (db == null) {
            return 0;
        }
        try {
            // Rewrites every column, the key included, of the row whose key column equals this
            // row's key text.
            return db.update(table.getName(), values(table), table.primaryColumn() + " = ?", keyArgs(table));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0172");
            return 0;
        }
    }

    /**
     * Deletes the saved row with this row's key: the rows deleted.
     */
    public int delete() {
        DbTable table = table();
        SQLiteDatabase db = DbHelper.getDbHelper(table.getName());
        if (db == null) {
            return 0;
        }
        try {
            return db.delete(table.getName(), table.primaryColumn() + " = ?", keyArgs(table));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0173");
            return 0;
        }
    }

    /**
     * Fills this row's fields from the cursor's current row.
     */
    public void initFromCursor(Cursor cursor) throws IllegalAccessException {
        DbTable table = table();
        for (int i = 0; i < table.fields.size(); i++) {
            // Unlike query, this skips columns missing from the cursor and leaves those fields
            // unchanged; a parse failure in setField is not caught here.
            int index = cursor.getColumnIndex(table.columns.get(i));
            if (index >= 0) {
                setField(this, table.fields.get(i), cursor.getString(index));
            }
        }
    }

    /**
     * The saved row with this row's key, or this row when none is saved.
     */
    public DataSupport query() {
        DbTable table = table();
        SQLiteDatabase db = DbHelper.getDbHelper(table.getName());
        if (db == null) {
            return this;
        }
        try {
            Object key = table.fields.get(table.primaryIndex).get(this);
            Cursor cursor = db.query(table.getName(), null, table.primaryColumn() + " = ?",
                    new String[]{String.valueOf(key)}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return this;
                }
                // The result is a new instance made through the subclass's no-argument
                // constructor; if that constructor cannot be called, the exception is handled and
                // this row is returned.
                DataSupport row = getClass().getDeclaredConstructor().newInstance();
                for (int i = 0; i < table.fields.size(); i++) {
                    // getColumnIndexOrThrow turns a missing column into an exception, so query
                    // then falls back to this row.
                    setField(row, table.fields.get(i), cursor.getString(cursor.getColumnIndexOrThrow(table.columns.get(i))));
                }
                return row;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0171");
            return this;
        }
    }

    private static void setField(Object target, Field field, String value) throws IllegalAccessException {
        // Converts text back by field type: String as is, int and long through valueOf, and
        // boolean through Boolean.valueOf, so any text other than "true" in any case reads as
        // false. Other types are left untouched; null clears object fields and leaves primitives
        // as they were.
        Class<?> type = field.getType();
        if (value == null) {
            if (!type.isPrimitive()) {
                field.set(target, null);
            }
        } else if (type == String.class) {
            field.set(target, value);
        } else if (type == int.class || type == Integer.class) {
            // Non-numeric text such as "4a" throws NumberFormatException.
            field.set(target, Integer.valueOf(value));
        } else if (type == long.class || type == Long.class) {
            field.set(target, Long.valueOf(value));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(target, Boolean.valueOf(value));
        }
    }

    public static void asyncSaveAll(final List<? extends DataSupport> rows) {
        // The list is copied now but the rows are not, so field changes made before the background
        // run are what gets saved.
        final List<DataSupport> copy = new ArrayList<>(rows);
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (DataSupport row : copy) {
                    row.save();
                }
            }
        });
    }
}
