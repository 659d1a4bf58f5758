/*
 * Caches product categories in a local SQLite table keyed by store and code. saveCategory writes a
 * batch inside one transaction. getAllCategory reads one store's rows, and getCategoryBean follows
 * the pid links to return a named category with all its descendants; both reads turn cursor rows
 * into beans through getCategory. Each database method gets its handle from getConnection, which
 * opens it lazily.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDB extends SqliteDB{
	public static final int version = 2;
	/**
	 * The unique index on (storeid, code) makes the REPLACE in saveCategory delete any existing
	 * row with the same store and code before inserting, even when its id differs.
	 */
	public static final String[] createSql = {"CREATE TABLE [categories] ([id] bigint  NOT NULL,[storeid] bigint  NOT NULL,[name] varCHAR(60)  NULL,[code] VARCHAR(8)  NULL,[pid] bigint  NULL,[level] intEGER  NULL);",
											  "CREATE UNIQUE INDEX Index_categories on categories (storeid ASC,code ASC);",
	};
	private SQLiteDatabase db;
	static String categoryTableName = "categories" ;
	
	public CategoryDB(Context ctx) {
		super(ctx, tableName, tableName, createSql, version);
	}
	static final String tableName = "categories";
	
	@Override
	public SQLiteDatabase getConnection() {
		// Opens on first use and reopens if the handle has been closed, so callers always get an
		// open database.
		if(db == null){
			db = getWritableDatabase(); 
		}
		if(!db.isOpen()){
			db = getWritableDatabase();
		}
		return db;
	}
	public void saveCategory(List<Category> categoryList) {
		String sql = "replace into "+categoryTableName + "  (id, storeid, name, code, pid, level) values(?, ?, ?, ?, ?, ?);";
		SQLiteDatabase sqlite = getConnection();
		// If any insert throws, endTransaction runs without setTransactionSuccessful and the whole
		// batch is rolled back; an empty list commits nothing.
		sqlite.beginTransaction();
		try {
			for (Category category : categoryList) {
				Object[] bindArgs = new Object[]{
					category.id, category.storeid, category.name, category.code, category.pId, category.level
				}; 
				sqlite.execSQL(sql, bindArgs);
			}
			sqlite.setTransactionSuccessful();
		} finally {
			sqlite.endTransaction();
		}
	}
	public ArrayList<Category> getAllCategory(String storeid) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Category> categories = new ArrayList<Category>();
		String[] queryColumns = new String[]{"id","storeid", "name", "code", "pid", "level"};
		Cursor cursor = sqlite.query(categoryTableName, queryColumns, "storeid = ?", new String[]{storeid}, null, null, null);
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Category msg = getCategory(cursor);
				categories.add(msg);
			}
		}
		cursor.close();
		return categories;
	}
	public void deleteAllData(){
		SQLiteDatabase sqlite = getConnection();
		sqlite.execSQL("delete from categories");
	}
	
	public ArrayList<Category> getCategoryBean(String name) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Category> categories = new ArrayList<Category>();
		String[] queryColumns = new String[]{"id","storeid", "name", "code", "pid", "level"};
		// Seeds the recursion with every row whose name matches, from any store, then keeps adding
		// rows whose pid equals an id already found; with ids 1, 2 (pid 1) and 3 (pid 2), naming
		// id 1 returns all three. UNION drops repeated rows, so a pid cycle ends instead of
		// looping forever.
		String getBeanSql="WITH RECURSIVE  up(id, storeid, name, code, pid, level) AS (SELECT id, storeid, name, code, pid, level FROM categories   WHERE name=? UNION SELECT a.id,a.storeid,a.name,a.code,a.pid,a.level FROM categories a,up b  WHERE b.id = a.pid)" +
    			" SELECT * from up;";
		Cursor cursor = sqlite.rawQuery(getBeanSql,new String[]{name});
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Category msg = getCategory(cursor);
				categories.add(msg);
			}
		}
		cursor.close();
		return categories;
	}
	/**
	 * Reads by position, so every query passed in must select id, storeid, name, code, pid, level
	 * in that order.
	 */
	private static Category getCategory(Cursor cursor) {
		int i = 0;
		Category msg = new Category();
		msg.id = cursor.getInt(i++);
		msg.storeid = cursor.getInt(i++);
		msg.name = cursor.getString(i++);
		msg.code = cursor.getString(i++);
		msg.pId = cursor.getInt(i++);
		msg.level = cursor.getInt(i++);
		return msg;
	}
	
}
