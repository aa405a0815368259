/*
 * Maps a class to an SQL table by reflection. The constructor walks the class's public instance
 * fields once and records each field and its column name in two lists that share indexes, plus the
 * index of the key column. getName, getCreateSql and primaryColumn only read what the constructor
 * built.
 */
package com.netease.epay.sdk.base.db;

import com.netease.epay.sdk.base.db.anno.ColumnField;
import com.netease.epay.sdk.base.db.anno.PrimaryKey;
import com.netease.epay.sdk.base.db.anno.TableName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of a DataSupport class: named by @TableName (else the class's simple name), a column for
 * each public field (named by @ColumnField or @PrimaryKey, else the field's name), all text; the
 * primary key is the @PrimaryKey field, else the first one.
 */
public class DbTable implements Table {
    final Class<?> clazz;
    final List<Field> fields = new ArrayList<>();
    /**
     * Holds the column name of the field at the same index in fields; the two lists always grow
     * together.
     */
    final List<String> columns = new ArrayList<>();
    /**
     * Stays 0, the first column, when no field carries PrimaryKey; with several such fields, the
     * last one seen wins.
     */
    int primaryIndex = 0;

    public DbTable(Class<?> clazz) {
        this.clazz = clazz;
        // getFields also returns inherited public fields, and the JDK promises no order, so the
        // column order is whatever order it gives.
        for (Field field : clazz.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String column = field.getName();
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                column = field.getAnnotation(PrimaryKey.class).value();
                primaryIndex = fields.size();
            } else if (field.isAnnotationPresent(ColumnField.class)) {
                column = field.getAnnotation(ColumnField.class).value();
            }
            fields.add(field);
            columns.add(column);
        }
    }

    static String nameOf(Class<?> clazz) {
        TableName name = clazz.getAnnotation(TableName.class);
        return name != null ? name.value() : clazz.getSimpleName();
    }

    @Override
    public String getName() {
        return nameOf(clazz);
    }

    @Override
    public String getCreateSql() {
        // For a class User with a field uid marked PrimaryKey("id") and a field name, this builds
        // CREATE TABLE IF NOT EXISTS User (id TEXT PRIMARY KEY, name TEXT); a class with no public
        // fields gets an empty column list.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getName()).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns.get(i)).append(" TEXT");
            if (i == primaryIndex) {
                sb.append(" PRIMARY KEY");
            }
        }
        return sb.append(")").toString();
    }

    /**
     * Throws IndexOutOfBoundsException when the class has no columns.
     */
    String primaryColumn() {
        return columns.get(primaryIndex);
    }
}
