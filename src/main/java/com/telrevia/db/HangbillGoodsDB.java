/*
 * Holds the goods lines of suspended bills in the handbillgoods table, keyed by storeid and
 * billno. saveGoods flattens each BillOrder and its Goods into one row, getBillOrder queries a
 * store's bill and rebuilds each line through getGoods, and deleteByBillno clears a bill's lines.
 * Every method uses getConnection, which caches a single writable handle in db and replaces it
 * once closed.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.BillOrder;
import com.telrevia.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public class HangbillGoodsDB extends SqliteDB {
	
	static final String tableName = "handbillgoods";
	public static final int version = 1;
	/**
	 * number holds the line quantity from BillOrder.num; vipprice and minprice hold the Goods
	 * fields memberprice and sourceSellprice, and state holds status.
	 */
	public static final String createSql[] = new String[]{
		"CREATE TABLE " + tableName
		+" ("
		+"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
		+"name VARCHAR(255)  NOT NULL,"
		+"storeid bigint  NULL,"
		+"billno VARCHAR(60)  NOT NULL,"
		+"number NUMERIC(10,2)  NOT NULL,"
		+"code VARCHAR(60)  NOT NULL,"
		+"helpcode VARCHAR(60)  NULL,"
		+"shortname VARCHAR(60)  NULL,"
		+"unitid INTEGER  NULL,"
		+"unitname VARCHAR(10)  NULL,"
		+"typeid INTEGER  NULL,"
		+"brandid INTEGER  NULL,"
		+"importprice NUMERIC(10,2)  NULL,"
		+"sellprice NUMERIC(10,2)  NULL,"
		+"vipprice NUMERIC(10,2)  NULL,"
		+"minprice NUMERIC(10,2)  NULL,"
		+"state INTEGER DEFAULT '''''''0''''''' NULL,"
		+"venderid INTEGER  NULL,"
		+"valuationtype VARCHAR(10) DEFAULT '''0''' NULL,"
		+"selltype VARCHAR(10)  NULL,"
		+"inventory INTEGER  NULL"
		+");"};
			
	private SQLiteDatabase db;
	
	
	public HangbillGoodsDB(Context ctx) {
		super(ctx, "handbillgoods", tableName, createSql, version);
	}
	
	
	/**
	 * Reuses the cached handle, fetching a new writable one when none is held or the held one is
	 * closed.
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
	 * Matches on billno alone, so lines with that bill number are removed for every store.
	 */
	public void deleteByBillno(String billno) {
		SQLiteDatabase sqlite = this.getConnection();
		String sql = "delete from handbillgoods where billno =?";
		sqlite.execSQL(sql, new Object[] { billno });
	}	
	
	
	/**
	 * Writes one row per BillOrder in list order, each as its own statement; bo.goods is
	 * dereferenced directly, so it must be set. Because id is the only unique key and is not
	 * supplied, REPLACE inserts rather than overwriting earlier lines of the same bill. An empty
	 * list writes nothing.
	 */
	public void saveGoods(List<BillOrder> billOrders) {	
			String sql = "replace into handbillgoods (billno, number,  name, storeid, code, helpcode, shortname, unitid, unitname, typeid, brandid, importprice,sellprice,vipprice, minprice, state, venderid, valuationtype, selltype,inventory) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			SQLiteDatabase sqlite = getConnection();
			for (BillOrder bo : billOrders) {  	
			  Goods goods = bo.goods;		  
			  sqlite.execSQL(sql, new Object[] {					
					bo.billno, 
					bo.num,
					goods.name,
					goods.storeid,
					goods.code,
					goods.helpcode,
					goods.shortname,
					goods.unitid,
					goods.unitname,
					goods.typeid,
					goods.brandid,
					goods.importprice,
					goods.sellprice,
					goods.memberprice,
					goods.sourceSellprice,
					goods.status,
					goods.venderid,
					goods.valuationtype,
					goods.selltype, 
					goods.inventory});
			}
	}
	
	/**
	 * Returns the lines matching both store and bill, or an empty list. The selections array fixes
	 * the column positions that getGoods reads by index, so any added or reordered column must
	 * change in both places.
	 */
	public ArrayList<BillOrder> getBillOrder(String storeid, String billno)  {		
		
			SQLiteDatabase sqlite = getConnection();
			ArrayList<BillOrder> goods = new ArrayList<BillOrder>();
			
			String selections[] = new String[] {
					"id", "billno", "number", "storeid", "name", "code", "helpcode",
					"shortname", "unitid", "unitname", "typeid", "brandid", "importprice",
					"sellprice", "vipprice", "minprice", "state", "venderid", "valuationtype",
					"selltype", "inventory"};
			Cursor cursor = sqlite.query(tableName, selections, "storeid = ? and billno = ?", new String[] {storeid, billno}, null, null, null);
			int recordCount = cursor.getCount();

			for (int i = 0; i < recordCount; i++) {
				// Stops early, keeping rows already read, if the cursor cannot reach row i.
				if (!cursor.moveToPosition(i))
					break;
				BillOrder msg = getGoods(cursor);
				goods.add(msg);				
			}
			cursor.close();
			return goods;				
	}

	
	/**
	 * Expects a cursor already on a row with columns in getBillOrder's order. The mapping mirrors
	 * saveGoods: number goes to bo.num, vipprice to memberprice, minprice to sourceSellprice and
	 * state to status. The row id lands on the Goods, not on the BillOrder.
	 */
	public static BillOrder getGoods(Cursor cursor){
			BillOrder bo =  new BillOrder();
			Goods msg =  new Goods();
			bo.goods= msg;
			int index = 0;
			msg.id = cursor.getInt(index++);
			bo.billno = cursor.getString(index++);
			bo.num = cursor.getDouble(index++);
			msg.storeid =  cursor.getInt(index++);			
			msg.name = cursor.getString(index++);
			msg.code = cursor.getString(index++);
			msg.helpcode = cursor.getString(index++);
			msg.shortname = cursor.getString(index++);
			msg.unitid = cursor.getInt(index++);
			msg.unitname = cursor.getString(index++);
			msg.typeid = cursor.getInt(index++);
			msg.brandid = cursor.getInt(index++);
			msg.importprice = cursor.getDouble(index++);
			msg.sellprice = cursor.getDouble(index++);
			msg.memberprice = cursor.getDouble(index++);
			msg.sourceSellprice = cursor.getDouble(index++);
			msg.status = cursor.getInt(index++);
			msg.venderid = cursor.getInt(index++);
			msg.valuationtype = cursor.getString(index++);
			msg.selltype = cursor.getString(index++);
			msg.inventory = cursor.getInt(index++);
			return bo;	
	}
}
