/*
 * Implementations give a table's name and the SQL that creates it.
 */
package com.netease.epay.sdk.base.db;

/**
 * A table of a Database.
 */
public interface Table {
    String getName();

    String getCreateSql();
}
