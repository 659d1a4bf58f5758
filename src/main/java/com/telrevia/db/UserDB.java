package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.UserBean;
import com.telrevia.utils.StringUtils;

/*
 * 用户信息表
 */
public class UserDB extends SqliteDB {

    public final static String tableName = "userinfo";

    public final static int version = 100; // 数据库版本号

    /**
     * id is autoincrement and part of the unique index. saveUpdateUserInfo binds the id of the
     * user's stored row (same userid and account), so its replace overwrites that row and adds one
     * only for a new user.
     */
    public final static String[] createSql = {
            "CREATE TABLE [userinfo] ( [id] integer PRIMARY KEY AUTOINCREMENT, [storeid] integer, [userid] varchar(30) NOT NULL, [account] varchar(30) NOT NULL, [usercode] varchar(128),  [userpwd] varchar(30) NOT NULL, [updatetime] TIMESTAMP DEFAULT (datetime('now', 'localtime')) );",
            "CREATE UNIQUE INDEX [user_unique_index] ON [userinfo] ([id], [storeid], [userid], [account], [usercode]);"};

    String[] queryColumns = {"id", "storeid", "userid", "account", "usercode", "userpwd", "updatetime"};

    public UserDB(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    @Override
    public SQLiteDatabase getConnection() {
        // The cached handle is reopened when it is missing or has been closed.
        if (db == null)
            db = getWritableDatabase();
        if (!db.isOpen())
            db = getWritableDatabase();
        return db;
    }

    /**
     * 根据账号和用户码获取用户信息，用户码为空时只按账号查询
     *
     * @param account
     * @param usercode
     * @return
     */
    public UserBean getUser(String account, String usercode) {
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = null;
        // Returns the first matching row, or null when no row matches.
        if (StringUtils.isNotBlank(usercode)) {
            cursor = sqlite.query(tableName, queryColumns, "account = ? and usercode = ?", new String[]{account, usercode}, null, null, null);
        } else {
            cursor = sqlite.query(tableName, queryColumns, "account = ?", new String[]{account}, null, null, null);
        }
        int size = cursor.getCount();
        UserBean msg = null;
        if (size > 0 && cursor.moveToPosition(0)) {
            msg = getUser(cursor);
        }
        cursor.close();
        return msg;
    }

    /**
     * Maps by position: account goes to UserID, usercode to UserName and userpwd to UserPassword.
     * updatetime is not read.
     */
    public UserBean getUser(Cursor cursor) {
        UserBean msg = new UserBean();
        int i = 0;
        msg.id = cursor.getInt(i++);
        msg.storeid = cursor.getString(i++);
        msg.userid = cursor.getString(i++);
        msg.UserID = cursor.getString(i++);
        msg.UserName = cursor.getString(i++);
        msg.UserPassword = cursor.getString(i++);
        return msg;
    }

    public void saveUpdateUserInfo(UserBean userbean) {
        if (userbean != null) {
            String sql = "replace into userinfo (id,storeid,userid,account,usercode,userpwd) values((select min(id) from userinfo where userid = ? and account = ?),?,?,?,?,?);";
            SQLiteDatabase sqlite = getConnection();
            // userid and UserID first find the stored row; the rest follow the column list, with
            // UserID as account and UserName as usercode.
            sqlite.execSQL(sql, new Object[]{userbean.userid, userbean.UserID, userbean.storeid, userbean.userid, userbean.UserID, userbean.UserName, userbean.UserPassword});
        }
    }
}
