/*
 * Keeps suspended bills in the billinfo table and reads them back per store. saveHandBill writes
 * one row from a HangBill, getHangBill queries a store's rows and rebuilds each through
 * getHandBill, and delete removes a row by id. All three reach the database through getConnection,
 * which caches one writable handle in db.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.HangBill;

import java.util.ArrayList;

public class HangbillDB extends SqliteDB {
	
	static final String tableName = "billinfo";
	public static final int version = 3;
	public static final String createSql[] = new String[]{
		"CREATE TABLE " + tableName
		+ " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
		+ "storeid bigint, "
		+ " branchid bigint, "
		+ " billno VARCHAR(60), "
		+ " salemoney NUMERIC(15,2), "		
		+ "memberid bigint, "
		+ " membercode VARCHAR(24), "
		+ " membername VARCHAR(24), "
		+ " createtime TIMESTAMP DEFAULT (datetime('now', 'localtime')));"};

	private SQLiteDatabase db;

	
	public HangbillDB(Context ctx) {
		super(ctx, "billinfo", tableName, createSql, version);
		
	}
	
	

	/**
	 * Reuses the cached handle and fetches a fresh writable one when none is held yet or the held
	 * one has been closed.
	 */
	@Override
	public SQLiteDatabase getConnection() {
		if (db == null)
			db = this.getWritableDatabase();
		if (!db.isOpen()) {
			db = this.getWritableDatabase();
		}
		return db;
	}	
	
	/**
	 * id is bound as text, but the id column's integer affinity converts it before comparing, so
	 * "5" matches row 5.
	 */
	public void delete(String id) {
		SQLiteDatabase sqlite = this.getConnection();
		String sql = "delete from billinfo where id =?";
		sqlite.execSQL(sql, new Object[] { id });
	}	
	
	
	/**
	 * Since no id is given and id is the only unique key, REPLACE finds no conflict and each call
	 * adds a new row; createtime takes its local-time default.
	 */
	public void saveHandBill(HangBill hangBill){
			String sql = "replace into billinfo " +
					" (storeid, billno, branchid, salemoney, membercode,membername,memberid)" +
					" values(?, ?, ?, ?, ?,?,?);";
			SQLiteDatabase sqlite = getConnection();
    		    		
    		  sqlite.execSQL(sql, new Object[] {					
    				hangBill.storeid, 
    				hangBill.billno,
    				hangBill.branchid,    				
    				hangBill.salemoney,
    				hangBill.membercode,
    				hangBill.membername,
    				hangBill.memberid
    				});
	}
	
	/**
	 * Returns the store's rows in no fixed order, or an empty list when none match; createtime is
	 * not selected.
	 */
	public  ArrayList<HangBill> getHangBill(String storeid){
			SQLiteDatabase sqlite = getConnection();
			ArrayList<HangBill> hangBills = new ArrayList<HangBill>();
			HangBill msg;
			//指定查询约束
			String selections[] = new String[] { "id", "storeid", "billno","branchid","salemoney","membercode","membername","memberid"};
			
			// 执行查询
			Cursor cursor = sqlite.query(tableName, selections, "storeid = ?",	new String[] {storeid}, null, null, null);
			int recordCount = cursor.getCount();

			for (int i = 0; i < recordCount; i++) {
				// Ends early, keeping rows already read, if row i cannot be reached.
				if (!cursor.moveToPosition(i))
					break;
				msg = getHandBill(cursor);
				hangBills.add(msg);				
			}
			cursor.close();
			return hangBills;				
	}
	
	/**
	 * Reads by position, so the order must match the selections in getHangBill; storeid is read as
	 * an int and turned into text, e.g. 1024 becomes "1024".
	 */
	private static HangBill getHandBill(Cursor cursor){
		HangBill msg = new HangBill();
		
		int index = 0;
		msg.id = cursor.getInt(index++);
		msg.storeid = cursor.getInt(index++) + "";
		msg.billno = cursor.getString(index++);
		msg.branchid = cursor.getInt(index++);
		msg.salemoney = cursor.getDouble(index++);
		msg.membercode = cursor.getString(index++);
		msg.membername = cursor.getString(index++);
		msg.memberid = cursor.getInt(index++);
		return msg;	
	}

	

	
}
