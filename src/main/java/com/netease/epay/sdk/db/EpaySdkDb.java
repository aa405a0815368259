/*
 * Declares the SDK's local database by name and version and lists its tables. The only table is
 * built from ConfigObj, and getTables returns a new one-element list on each call.
 */
package com.netease.epay.sdk.db;

import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbTable;
import com.netease.epay.sdk.base.db.Table;
import com.netease.epay.sdk.base.qconfig.ConfigObj;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 数据库定义文件
 */
public class EpaySdkDb implements Database {

    @Override
    public List<Table> getTables() {
        List<Table> tables = new ArrayList<>();
        tables.add(new DbTable(ConfigObj.class));
        return tables;
    }

    @Override
    public String getName() {
        return "EpaySdkDb";
    }

    @Override
    public int getVersion() {
        return 5;
    }
}
