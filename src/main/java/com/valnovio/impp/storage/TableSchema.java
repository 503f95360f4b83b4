/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a map of column names to types, always
 * putting an autoincrement _id primary key first.
 */
package com.valnovio.impp.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: TableSchema
 */
public class TableSchema {
    private final String tableName;
    private final String dbName;
    private final String createSql;

    public TableSchema(String dbName, String t, HashMap cols) {
        String columnsSql = "";

        Set set = cols.entrySet();
        // 遍历Set集合
        for (Object aSet : set) {
            Map.Entry entry = (Map.Entry) aSet;
            columnsSql = columnsSql + ", " + entry.getKey() + " " + entry.getValue();
        }
        columnsSql = columnsSql + ")";

        tableName = t;
        // For example, table t with {name: text} gives 't (_id integer primary key autoincrement,
        // name text)'; column order follows HashMap iteration.
        createSql = "create table if not exists " + tableName + " (_id integer primary key autoincrement" + columnsSql;
        this.dbName = dbName;
    }
}
