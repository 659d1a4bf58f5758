/*
 * Keeps a local SQLite copy of the goods list for each store and serves the lookups a sales screen
 * needs. A full refresh is two calls in order: saveGoods(list, dt) stamps each written row's
 * createtime with dt, then deleteByDt(dt) removes every row not stamped with that value. The read
 * methods pick a status set from their flag or tag argument (1 keeps status 0, 1 and 3; 2 keeps 0,
 * 1 and 2) and order by code. Each turns cursor rows into Goods through getGoods, which relies on
 * the fixed column order in queryColumns.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.telrevia.bean.Goods;
import com.telrevia.utils.ArrayUtils;
import com.telrevia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsDB extends SqliteDB {
	public static final int version = 20;
	/**
	 * The unique index covers storeid, code and id together, so REPLACE overwrites a row only when
	 * all three match; the same code under two ids in one store stays as two rows. createtime
	 * defaults to the current local time when an insert leaves it out.
	 */
	public static final String[] createSql = {
										 "CREATE TABLE goods (id bigint   NULL,name VARCHAR(255)  NOT NULL,storeid bigint  NULL," +
										 "code VARCHAR(60)  NOT NULL,helpcode VARCHAR(60)  NULL," +
										 "shortname VARCHAR(60)  NULL,unitid INTEGER  NULL," +
										 "unitname VARCHAR(10)  NULL,typeid INTEGER  NULL," +
										 "brandid INTEGER  NULL,importprice NUMERIC(10,2)  NULL," +
										 "sellprice NUMERIC(10,2)  NULL,distribprice NUMERIC(10,2)  NULL,vipprice NUMERIC(10,2)  NULL," +
										 "minprice NUMERIC(10,2)  NULL,status INTEGER DEFAULT 1," +
										 "venderid INTEGER  NULL,valuationtype VARCHAR(10) DEFAULT '''0''' NULL," +
										 "selltype VARCHAR(10)  NULL,inventory INTEGER  NULL, packcode VARCHAR(40)  NULL," +
										 "packminprice NUMERIC(10,2)  NULL,memberprice2 NUMERIC(10,2)  NULL,packsellprice NUMERIC(10,2)  NULL,packvipprice NUMERIC(10,2)  NULL," +
										 "specification INTEGER  NULL, changeprice VARCHAR(20)  NULL, createtime TIMESTAMP DEFAULT (datetime('now', 'localtime')));",
									     "CREATE UNIQUE INDEX [IDX_GOODS_] ON [goods]( [storeid]  DESC, [code]  DESC, [id]  DESC);"
	};
	public static final  String tableName = "goods";
	private SQLiteDatabase db;
	final int pageSize = 30;
	Object lock = new Object();
	/**
	 * This order is the read order in getGoods: the vipprice column lands in memberprice, and
	 * distribprice and memberprice2 come last, unlike their place in the table. Adding or moving a
	 * name here means moving the matching getGoods line too.
	 */
	static final String[] queryColumns = new String[]{"id","storeid", "name", "code", "helpcode", "shortname", "unitid", "unitname", 
													"typeid", "brandid", "importprice", "sellprice", "vipprice", "minprice", "status", 
													"venderid", "valuationtype", "selltype","inventory","packcode","packminprice","packsellprice"
													,"packvipprice", "specification", "changeprice", "distribprice", "memberprice2"}; ;
	public GoodsDB(Context ctx) {
		super(ctx, tableName, tableName, createSql, version);
	}
	@Override
	public SQLiteDatabase getConnection(){
		if(db == null){
			db = getWritableDatabase(); 
		}
		if(!db.isOpen()){
			db = getWritableDatabase();
		}
		// Write-ahead logging lets reads run while a write is in progress; it is requested on
		// every call, and only on API level 11 and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			db.enableWriteAheadLogging();
		}
		return db;
	}
	
	public static Goods getGoods(Cursor cursor){
		int i = 0;
		Goods msg = new Goods();
		msg.id = cursor.getInt(i++);
		msg.storeid = cursor.getInt(i++);
		msg.name = cursor.getString(i++);
		msg.code = cursor.getString(i++);
		msg.helpcode = cursor.getString(i++);
		msg.shortname = cursor.getString(i++);
		msg.unitid = cursor.getInt(i++);
		msg.unitname = cursor.getString(i++);
		msg.typeid = cursor.getInt(i++);
		msg.brandid = cursor.getInt(i++);
		msg.importprice = cursor.getDouble(i++);
		msg.sellprice = cursor.getDouble(i++);
		// Copies the stored price at load time, so sourceSellprice stays as read even if sellprice
		// on this bean is changed later.
		msg.sourceSellprice = msg.sellprice;
		msg.memberprice = cursor.getDouble(i++);
		msg.minprice = cursor.getDouble(i++);
		msg.status = cursor.getInt(i++);
		msg.venderid = cursor.getInt(i++);
		msg.valuationtype = cursor.getString(i++);
		msg.selltype = cursor.getString(i++);
		msg.inventory = cursor.getInt(i++);
		msg.packcode = cursor.getString(i++);
		msg.packminprice = cursor.getDouble(i++);
		msg.packsellprice = cursor.getDouble(i++);
		msg.packvipprice = cursor.getDouble(i++);
		msg.specification = cursor.getInt(i++);
		msg.changeprice = cursor.getString(i++);
		msg.distribprice = cursor.getDouble(i++);
		msg.memberprice2 = cursor.getDouble(i++);
		return msg;
		
	}
	
	/**
	 * Matches the search text anywhere in code, helpcode or name; for likename 690 the bound
	 * pattern is %690%, which matches code 6901234. The text is bound as a parameter, yet % and _
	 * inside it still act as LIKE wildcards, and SQLite compares ASCII letters without regard to
	 * case by default. Results stop at the first 30 by code.
	 */
	public ArrayList<Goods> queryLikeGoods(String storeid,String likename, int flag){
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Goods> goods =  new ArrayList<Goods>();
		String columns = ArrayUtils.join(queryColumns, ",");
			// 搜索词作为参数绑定，不直接拼进 SQL
			String likeValue = "%"+likename+"%";
			String sql = "select "+ columns +" from goods where (status=0 or status=1 or status=3) and storeid = ? " +
					"and (code like ? or helpcode like ? or name like ?) order by code asc limit 30 offset 0";
			String sql1 = "select "+ columns +" from goods where (status=0 or status=1 or status=2) and storeid = ? " +
			"and (code like ? or helpcode like ? or name like ?) order by code asc limit 30 offset 0";
			String[] selectionArgs = new String[]{storeid, likeValue, likeValue, likeValue};
			Cursor cursor = null;
			// Only flag 1 or 2 selects a query; the cursor is used unconditionally below, so
			// callers must pass one of those two.
			if(flag==1){
				cursor = sqlite.rawQuery(sql, selectionArgs);
			}else if(flag==2){
				cursor = sqlite.rawQuery(sql1, selectionArgs);
			}
			
			int count = cursor.getCount();
			for(int i = 0; i < count; i++){
				if(cursor.moveToPosition(i)){
					Goods msg = getGoods(cursor);
					goods.add(msg);
				}
			}
			cursor.close();
		return goods;
	}

	/**
	 * Returns a list because the unique index lets several ids share one code in a store; the
	 * status set here is always 0, 1 and 3.
	 */
	public ArrayList<Goods> fillGoodsWithCode(String storeid,String code) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Goods> goods =  new ArrayList<Goods>();
		Cursor cursor = sqlite.query(tableName, queryColumns," (status=0 or status=1 or status=3) and storeid = ? and " +
				"code = ?",new String[]{storeid,code}, null, null, " code asc ");
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Goods msg = getGoods(cursor);
				goods.add(msg);
			}
		}
		cursor.close();
		return goods;
	}
	public void deleteByDt(String dt) {
		SQLiteDatabase sqlite = getConnection();
		// Rows whose createtime is NULL are kept, because a comparison with NULL is never true;
		// the delete spans every store.
		String sql = "delete from "+ tableName +" where createtime != ?";
		sqlite.execSQL(sql, new Object[]{dt});
		// Closes the shared handle; the next getConnection call finds it not open and reopens it.
		sqlite.close();
	}
	
	public void saveGoods(List<Goods> goodses, String dt) {
		String sql = "replace into goods (id, name, storeid, code, helpcode, shortname, unitid, unitname, typeid, brandid, importprice,sellprice,vipprice" +
				", minprice, status, venderid, valuationtype, selltype,inventory, packcode, packminprice, packsellprice, packvipprice, specification, changeprice,distribprice,memberprice2,createtime" +
				") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";
		SQLiteDatabase sqlite = getConnection();
		sqlite.beginTransaction();
		try {
			for (Goods goods : goodses) {
						// The memberprice field is bound to the vipprice column, matching how
						// getGoods reads it back, and dt is bound last as createtime.
						Object[] bindArgs = new Object[]{
							goods.id,goods.name,goods.storeid
							,goods.code,goods.helpcode,goods.shortname
							,goods.unitid,goods.unitname
							,goods.typeid,goods.brandid
							,goods.importprice,goods.sellprice, goods.memberprice, goods.minprice,goods.status,goods.venderid
							,goods.valuationtype,goods.selltype,goods.inventory
							,goods.packcode,goods.packminprice,goods.packsellprice,goods.packvipprice,goods.specification,goods.changeprice, goods.distribprice, goods.memberprice2, dt
						};
			
				// A row whose name fails this check is never written; name is NOT NULL in the
				// table, and any execSQL that throws inside this loop rolls back the whole batch.
				if (StringUtils.isNotBlank(goods.name)) {
					sqlite.execSQL(sql, bindArgs);
				}
			}
			sqlite.setTransactionSuccessful();
		} finally {
			sqlite.endTransaction();
		}
	}
	
	public void saveGoods(Goods goods) {
		// Leaves createtime out, so the row gets the current local time, and a later deleteByDt
		// with a different stamp will remove it. Unlike the batch version, it runs with no
		// transaction and no name check.
		String sql = "replace into goods (id, name, storeid, code, helpcode, shortname, unitid, unitname, typeid, brandid, importprice,sellprice,vipprice" +
				", minprice, status, venderid, valuationtype, selltype,inventory, packcode, packminprice, packsellprice, packvipprice, specification, changeprice,distribprice,memberprice2" +
				") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
		SQLiteDatabase sqlite = getConnection();
		Object[] bindArgs = new Object[]{
					goods.id,goods.name,goods.storeid
					,goods.code,goods.helpcode,goods.shortname
					,goods.unitid,goods.unitname
					,goods.typeid,goods.brandid
					,goods.importprice,goods.sellprice, goods.memberprice, goods.minprice,goods.status,goods.venderid
					,goods.valuationtype,goods.selltype,goods.inventory
					,goods.packcode,goods.packminprice,goods.packsellprice,goods.packvipprice,goods.specification,goods.changeprice, goods.distribprice, goods.memberprice2
				};
		sqlite.execSQL(sql, bindArgs);
	}
	/**
	 * Matches on id alone, so rows with that id are removed in every store.
	 */
	public void delete(String goods_id) {
		SQLiteDatabase sqlite = getConnection();
		String sql = "delete from "+ tableName +" where id =?";
		sqlite.execSQL(sql, new Object[]{goods_id});
	}
	
	public void delete(List<String> ids) {
		SQLiteDatabase sqlite = getConnection();
		String sql = "delete from "+ tableName +" where id =?";
		// A null list does nothing; each id runs as its own statement outside a transaction, so a
		// failure partway leaves the earlier deletes in place.
		if(ids != null)
			for(int i = 0; i < ids.size(); i++){
				sqlite.execSQL(sql, new Object[]{ids.get(i)});
		}
	}

	/**
	 * Lists every matching row of one store with no row limit; tag works like flag in
	 * queryLikeGoods.
	 */
	public ArrayList<Goods> getAllGoods(String storeid, int tag) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Goods> goods =  new ArrayList<Goods>();
		Cursor cursor = null;
		if(tag==1){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=3) and storeid = ? ",new String[]{storeid}, null, null, " code asc");
		}else if(tag==2){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=2) and storeid = ? ",new String[]{storeid}, null, null, " code asc");
		}
		
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Goods msg = getGoods(cursor);
				goods.add(msg);
			}
		}
		cursor.close();
		return goods;
	}
	
	/**
	 * Same as the store-wide getAllGoods, further narrowed to one typeid.
	 */
	public ArrayList<Goods> getAllGoods(String storeid,String typeid, int tag) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Goods> goods =  new ArrayList<Goods>();
		Cursor cursor = null;
		if(tag==1){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=3) and storeid = ? and " +
				"typeid = ?",new String[]{storeid,typeid}, null, null, " code asc ");
		}else if(tag==2){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=2) and storeid = ? and " +
			"typeid = ?",new String[]{storeid,typeid}, null, null, " code asc ");
		}
		
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Goods msg = getGoods(cursor);
				goods.add(msg);
			}
		}
		cursor.close();
		return goods;
	}
	
	
	
	/**
	 * The limit is appended to the ORDER BY text as limit 0,num, which is SQLite's
	 * offset-then-count form, so num 20 returns the first 20 rows by code. A num of 0 returns
	 * none, and a negative num removes the limit.
	 */
	public ArrayList<Goods> getAllGoodsLimit(String storeid,String typeid, int num, int tag) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Goods> goods =  new ArrayList<Goods>();
		Cursor cursor = null;
		if(tag==1){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=3) and storeid = ? and " +
					"typeid = ?",new String[]{storeid,typeid}, null, null, " code asc limit 0,"+num);
		}else if(tag==2){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=2) and storeid = ? and " +
			"typeid = ?",new String[]{storeid,typeid}, null, null, " code asc limit 0,"+num);
		}
		
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Goods msg = getGoods(cursor);
				goods.add(msg);
			}
		}
		cursor.close();
		return goods;
	}
	
	/**
	 * Store-wide version of the limited query; the same tag values and limit rules apply.
	 */
	public ArrayList<Goods> getAllGoodsLimit(String storeid, int num, int tag) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<Goods> goods =  new ArrayList<Goods>();
		Cursor cursor = null;
		if(tag==1){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=3) and storeid = ? ",new String[]{storeid},
					null, null, " code asc limit 0,"+num);
		}else if(tag==2){
			cursor = sqlite.query(tableName, queryColumns,"(status=0 or status=1 or status=2) and storeid = ? ",new String[]{storeid},
					null, null, " code asc limit 0,"+num);
		}
		
		int count = cursor.getCount();
		for(int i = 0; i < count; i++){
			if(cursor.moveToPosition(i)){
				Goods msg = getGoods(cursor);
				goods.add(msg);
			}
		}
		cursor.close();
		return goods;
	}
}
