/*
 * Records the per-product payment detail lines of a bill in table ab and reads them back by bill
 * number. saveMemberPaymentDetail inserts one row per PaymentDetail, and getPaymentDetail(String)
 * queries by billno and converts each row through getPaymentDetail(Cursor). Both reach the
 * database through getConnection, which caches one writable handle in db.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.PaymentDetail;

import java.util.ArrayList;

public class MemberPaymentDetailsDB extends SqliteDB{
	static final String tableName = "ab";
	private static final int version = 100;
	
	/**
	 * createtime fills from local time on insert; rcount is neither written nor read anywhere in
	 * this class.
	 */
	public static final String createSql[] = new String[]{
			"CREATE TABLE ["+tableName+"] ("
				+"  [id] integer PRIMARY KEY AUTOINCREMENT, "
				+"  [productid] integer , "
				+"  [billno] VARCHAR(50) , "
				+"  [shopcode] VARCHAR(24), "
				+"  [count] DECIMAL(10, 2), "
				+"  [total] DECIMAL(10, 2), "
				+"  [paymentid] integer, "
				+"  [promoid] integer, "
				+"  [createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')), "
				+"  [goodsname] VARCHAR(100), "
				+"  [price] DECIMAL(10, 2),"
				+"  [rcount] DECIMAL(10, 2)"
	        	+");"
	};
	private SQLiteDatabase db;
	public MemberPaymentDetailsDB(Context context) {
		super(context, tableName, tableName, createSql, version);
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
	 * Uses plain INSERT, so saving the same bill twice stores every line twice; an empty list
	 * writes nothing.
	 */
	public void saveMemberPaymentDetail(ArrayList<PaymentDetail> paymentDetails) {  
		String sql = "insert into ab (billno,productid,  goodsname,  shopcode, paymentid, promoid,  price,count,  total) values (?, ?, ?,  ?, ?,?, ?, ?, ?)";
		SQLiteDatabase sqlite = getConnection();
		for(PaymentDetail pd : paymentDetails) {
		    		  sqlite.execSQL(sql, new Object[] {					
		    				  pd.billno,
		    				  pd.productid, 
							  pd.goodsname,
							  pd.shopcode,
							  pd.paymentid,
							  pd.promoid,
							  pd.price,
							  pd.count,
							  pd.total
		    				});
		}
	}

	/**
	 * Returns the bill's lines from any shop, or an empty list; id, createtime and rcount are not
	 * selected, so the results carry none of them. Each goodsname is also printed to standard
	 * output as it is read.
	 */
	public ArrayList<PaymentDetail> getPaymentDetail(String billno) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<PaymentDetail> goods = new ArrayList<PaymentDetail>();
		PaymentDetail msg;
		
		// column order must match the reads in getPaymentDetail(Cursor)
		String selections[] = new String[] {
				"billno", "productid", "shopcode",
				 "paymentid", "promoid", "goodsname", "price","count", "total"};
				
		// 执行查询
		Cursor cursor = sqlite.query(tableName, selections, "billno = ?",
				new String[] {billno}, null, null, null);
		// 获取返回的结果集的行数
		int recordCount = cursor.getCount();

		for (int i = 0; i < recordCount; i++) {
			// Stops early, keeping rows already read, if row i cannot be reached.
			if (!cursor.moveToPosition(i))
				break;
			msg =getPaymentDetail(cursor);		
			System.out.println("得到memberdb中拿到getPaymentDetail为"+msg.goodsname);
			goods.add(msg);				
		}	
		cursor.close();
		return goods;				
	}
	

	
	/**
	 * Expects a cursor already positioned on a row; price, count and total come back as doubles
	 * rather than fixed two-place decimals.
	 */
	public static PaymentDetail getPaymentDetail(Cursor cursor)  {	
		PaymentDetail msg = new PaymentDetail();
		int index = 0;
		msg.billno =  cursor.getString(index++);
		msg.productid = cursor.getInt(index++);			
		msg.shopcode = cursor.getString(index++);
		msg.paymentid = cursor.getInt(index++);
		msg.promoid = cursor.getInt(index++);			
		msg.goodsname = cursor.getString(index++);
		msg.price = cursor.getDouble(index++);
		msg.count = cursor.getDouble(index++);	
		msg.total = cursor.getDouble(index++);	
		
		return msg;	
	}

}
