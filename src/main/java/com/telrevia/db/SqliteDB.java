/*
 * Base helper that opens the SQLite database file named by its caller and creates or rebuilds one
 * table from the SQL it is given. Subclasses pass a database name, a table name, create statements
 * and a version. onCreate runs the statements on a new file, and onUpgrade drops the table and
 * runs them again when the version rises. getConnection caches one writable handle, and joinWith
 * and getInsertParams build column lists and placeholder lists for SQL text.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteDB extends SQLiteOpenHelper {

    protected String[] createSql = null;
    protected String tableName = null;
    protected SQLiteDatabase db;
    public Context context;

    /**
     * This constructor leaves createSql and tableName null, so onCreate and onUpgrade do nothing
     * for an instance built with it.
     */
    public SqliteDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public SqliteDB(Context context, String dbName, String tableName, String[] createSql, int version) {
        super(context, dbName, null, version);
        this.context = context;
        this.tableName = tableName;
        this.createSql = createSql;
    }

    /**
     * 这里是当数据库表不存在时候创建相应的表
     */
    public void onCreate(SQLiteDatabase sqlite) {
        if (createSql != null) {
            for (String sql : createSql) {
                sqlite.execSQL(sql);
            }
        }
    }

    /**
     * 数据库更新时调用
     */
    public void onUpgrade(SQLiteDatabase sqlite, int version, int versionNew) {
        if (createSql != null) {
            Log.w("DBHelper", tableName + ":Upgrading database from version " + version + " to " + versionNew + ", which will destroy all old data");
            // Only an increase rebuilds. The table and all its rows are dropped before the create
            // statements run again, and tableName is pasted into the SQL text as is.
            if (versionNew > version) {
                sqlite.execSQL("DROP TABLE IF EXISTS " + tableName);
                if (createSql != null) {
                    for (String sql : createSql) {
                        sqlite.execSQL(sql);
                    }
                }
            }
        }

    }

    /**
     * One at a time: two helpers of one file (the sales screen and its sync thread on a fresh
     * install) would otherwise both find it new and both create its table.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The lock is the class object, so it serializes every instance of every subclass at once.
        synchronized (SqliteDB.class) {
            return super.getWritableDatabase();
        }
    }

    public SQLiteDatabase getConnection() {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = this.getWritableDatabase();
        }
        return db;
    }

    /**
     * Builds len comma-separated placeholders, e.g. len 3 gives "?, ?, ?" once the trailing ", "
     * is cut. len must be at least 1: at 0, delete gets start -2 and throws
     * StringIndexOutOfBoundsException.
     */
    public String getInsertParams(int len) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            buffer.append("?, ");
        }
        buffer.delete(buffer.length() - 2, buffer.length());
        return buffer.toString();
    }

    /**
     * Puts split only between items: {"id","note"} with "," gives "id,note", and an empty array
     * gives an empty string.
     */
    public String joinWith(String[] cols, String split) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cols.length; i++) {
            buffer.append(cols[i]);
            if (i + 1 < cols.length) {
                buffer.append(split);
            }
        }
        return buffer.toString();
    }

    /**
     * Closes the handle cached by this class's getConnection, if there is one. The next
     * getConnection call finds it closed and reopens it.
     */
    public void closeDb() {
        if (db != null) {
            db.close();
        }
    }
}
