/*
 * One SQLite database: its file name, schema version and tables.
 */
package com.netease.epay.sdk.base.db;

import java.util.List;

/**
 * A database of the SDK: its name, version and tables.
 */
public interface Database {
    List<Table> getTables();

    String getName();

    int getVersion();
}
