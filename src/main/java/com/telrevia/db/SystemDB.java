package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.SystemParamsBean;
import com.telrevia.utils.StringUtils;

import java.util.List;

/**
 * Key/value parameters stored per store. keyid and storeid together are the primary key, so each
 * store holds its own row of a key, and a replace overwrites only the row of the same store.
 */
public class SystemDB extends SqliteDB {

	public static final String tableName = "sysparms";

	public final static int version = 11; // 数据库版本号

	public final static String[] createSql = {
			"CREATE TABLE [sysparms] (" + "[storeid] bigint NOT NULL, "
					+ " [keyid] varchar(30) NOT NULL, "
					+ "[keyvalue] varchar(128), "
					+ "CONSTRAINT [] PRIMARY KEY ([keyid], [storeid]));",
			"CREATE UNIQUE INDEX [sysparms_keyid_storeid_unique_index] ON [sysparms] ([keyid], [storeid]);" };

	public SystemDB(Context ctx) {
		super(ctx, tableName, tableName, createSql, version);
	}

	/**
	 * Version 10 keyed the table on keyid alone: its rows are carried over to the new key. Older
	 * versions are dropped and recreated as in SqliteDB.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqlite, int version, int versionNew) {
		if (version != 10) {
			super.onUpgrade(sqlite, version, versionNew);
			return;
		}
		sqlite.execSQL("DROP INDEX IF EXISTS sysparms_keyid_storeid_unique_index");
		sqlite.execSQL("ALTER TABLE sysparms RENAME TO sysparms_old");
		onCreate(sqlite);
		sqlite.execSQL("INSERT INTO sysparms (storeid, keyid, keyvalue) SELECT storeid, keyid, keyvalue FROM sysparms_old");
		sqlite.execSQL("DROP TABLE sysparms_old");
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

	public String getSysParamVal(int storeid, String key) {
		return getSysParams(storeid + "", key);
	}

	public String getSysParamVal(String storeid, String key) {
		return getSysParams(storeid, key);
	}

	public String getSysParams_key(String key) {
		// Reads the key under storeid "0".
		return getSysParams("0", key);
	}

	/**
	 * Returns the value of the first matching row, or null when none matches.
	 */
	public String getSysParams(String storeid, String keyid) {
		SQLiteDatabase sqlite = getConnection();
		String[] queryColumns = { "storeid", "keyid", "keyvalue" };
		Cursor cursor = sqlite.query(tableName, queryColumns,
				"storeid = ? and keyid = ?", new String[] { storeid, keyid },
				null, null, null);
		int size = cursor.getCount();
		String keyvalue = null;
		if (size > 0) {
			if (cursor.moveToPosition(0)) {
				// getSystemParamsBean reads by position, so queryColumns must stay in the order
				// storeid, keyid, keyvalue.
				keyvalue = getSystemParamsBean(cursor).keyvalue;
			}
		}
		cursor.close();
		return keyvalue;
	}

	/**
	 * 新数据覆盖旧数据
	 * 
	 * @param storeid
	 * @param key
	 * @param value
	 */
	public void UpdateSystemParams(String storeid, String key, String value) {
		// A blank storeid skips the write without notice.
		if (StringUtils.isNotBlank(storeid)) {
			SystemParamsBean systemParamsBean = new SystemParamsBean();
			systemParamsBean.keyid = key;
			systemParamsBean.keyvalue = value;
			systemParamsBean.storeid = storeid;
			UpdateSysParams(systemParamsBean);
		}
	}

	public void UpdateSysParams(List<SystemParamsBean> parmss) {
		// Each row runs as its own statement. An existing row with the same key and store is deleted
		// and the new one inserted.
		String sql = "replace into sysparms (storeid,keyid,keyvalue) values(?,?,?);";
		SQLiteDatabase sqlite = getConnection();
		for (SystemParamsBean sp : parmss) {
			Object[] params = { sp.storeid, sp.keyid, sp.keyvalue };
			sqlite.execSQL(sql, params);
		}
	}

	public void UpdateSysParams(SystemParamsBean sp) {
		if (sp != null) {
			SQLiteDatabase sqlite = getConnection();
			String sql = "replace into sysparms (storeid,keyid,keyvalue) values(?,?,?);";
			Object[] params = { sp.storeid, sp.keyid, sp.keyvalue };
			sqlite.execSQL(sql, params);
		}

	}

	/**
	 * Reads by column position: storeid, keyid, keyvalue.
	 */
	public SystemParamsBean getSystemParamsBean(Cursor cursor) {
		SystemParamsBean msg = new SystemParamsBean();
		int i = 0;
		msg.storeid = cursor.getString(i++);
		msg.keyid = cursor.getString(i++);
		msg.keyvalue = cursor.getString(i++);
		return msg;
	}
}
