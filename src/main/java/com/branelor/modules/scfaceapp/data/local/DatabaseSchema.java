/*
 * Holds the SQL that PhotoDatabase.onCreate runs to build the photos table, where only type is NOT
 * NULL and _id, as INTEGER PRIMARY KEY, is assigned by SQLite when omitted.
 */
package com.branelor.modules.scfaceapp.data.local;

public class DatabaseSchema {
    static String createTableSql =
            "CREATE TABLE "
                    + "photos "
                    + "("
                    + "_id INTEGER PRIMARY KEY,"
                    + "type INTEGER NOT NULL,"
                    + "path TEXT,"
                    + "date TEXT,"
                    + "name TEXT,"
                    + "photoCount INTEGER,"
                    + "pageId TEXT"
                    + ")";
}
