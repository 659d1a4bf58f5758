/*
 * Records how each sale was paid: one paymentpay row per tender, in its own database file of the
 * same name, linked to a sale by paymentid and holding a card serial number and the wx_ reference
 * columns. Rows go in through savePayDetail, either as a list or one at a time. getAllPayDetail
 * reads one sale's rows back, mapping each with getPayDetail by column position.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.PayDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentPayDB extends SqliteDB {
    static final String tableName = "paymentpay";
    /**
     * Raising this drops and recreates the table through SqliteDB.onUpgrade, which discards every
     * stored payment row.
     */
    public static final int version = 5;

    public static final String[] createSql = { "CREATE TABLE [paymentpay] ("
        + "  [id] integer PRIMARY KEY AUTOINCREMENT, "
        + "  [paymentid] integer , "
        + "  [paymethod] integer, "
        + "  [total] DECIMAL(10, 2), "
        + "  [serialno] VARCHAR(24), "// 刷卡号
        + "  [wx_trade] VARCHAR(30), "// 微信结算中使用,保存微信交易号
        + "  [wx_refund] VARCHAR(30), "// 微信结算中使用,保存微信业务号
        + "  [wx_client_sn] VARCHAR(64), "// 微信结算中使用,保存微信单号
        + "  [promoid] integer, "
        + "  [createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')), "
        + "  [rate] DECIMAL(10, 2), "
        + " [finaltotal] DECIMAL(10, 2)"
        + ");"

    };
    /**
     * getPayDetail reads these by index in this order. promoid and createtime exist in the table
     * but are never written or read here.
     */
    String[] queryColumns = { "id", "paymentid", "paymethod", "serialno", "total", "rate", "finaltotal", "wx_trade", "wx_refund", "wx_client_sn" };
    private SQLiteDatabase db;

    public PaymentPayDB(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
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

    public void savePayDetail(List<PayDetail> details) {
        // id is left out, so each replace adds a new row. Rows are inserted one by one with no
        // transaction, so if an insert fails, the rows written before it stay.
        String sql = "replace into paymentpay (paymentid, paymethod, serialno, total, rate, finaltotal ,wx_trade,wx_refund,wx_client_sn) values ( ?, ?, ?, ?, ?, ?,?,?,?)";
        SQLiteDatabase sqlite = this.getConnection();
        for (PayDetail sp : details) {

            Object[] params = { sp.paymentid,

            sp.paymethod, sp.serialno,

            sp.total, sp.rate,

            sp.finaltotal ,sp.wx_trade,sp.wx_refund,sp.wx_client_sn};

            sqlite.execSQL(sql, params);
        }
    }
    
    public void savePayDetail(PayDetail sp) {
        // This uses the same statement and parameter order as the list version, so adding a column
        // means changing both.
        String sql = "replace into paymentpay (paymentid, paymethod, serialno, total, rate, finaltotal,wx_trade,wx_refund,wx_client_sn) values ( ?, ?, ?, ?, ?, ?,?,?,?)";
        SQLiteDatabase sqlite = this.getConnection();
        	Object[] params = { sp.paymentid,

        	        sp.paymethod, sp.serialno,

        	        sp.total, sp.rate,

        	        sp.finaltotal ,sp.wx_trade,sp.wx_refund,sp.wx_client_sn};

            sqlite.execSQL(sql, params);
    }

    /**
     * 查询订单的所有支付明细
     */
    public ArrayList<PayDetail> getAllPayDetail(String paymentid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<PayDetail> payDetails = new ArrayList<PayDetail>();
        // Unlike the other lookups, this query is not distinct, and with no ORDER BY the rows come
        // back in whatever order SQLite returns.
        Cursor cursor = sqlite.query(tableName, queryColumns, "paymentid = ? ", new String[] { paymentid }, null, null, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            PayDetail msg = getPayDetail(cursor);
            payDetails.add(msg);
        }
        cursor.close();
        return payDetails;
    }

    public static PayDetail getPayDetail(Cursor cursor) {
        PayDetail msg = null;
        msg = new PayDetail();
        int i = 0;
        msg.id = cursor.getInt(i++);

        msg.paymentid = cursor.getInt(i++);

        msg.paymethod = cursor.getInt(i++);

        msg.serialno = cursor.getString(i++);

        // new BigDecimal(double) keeps the exact binary value, so a stored 0.1 comes back as
        // 0.1000000000000000055511151231257827021181583404541015625, not 0.1. rate and finaltotal
        // behave the same way.
        msg.total = new BigDecimal(cursor.getDouble(i++));

        msg.rate = new BigDecimal(cursor.getDouble(i++));
        msg.finaltotal = new BigDecimal(cursor.getDouble(i++));

        msg.wx_trade = cursor.getString(i++);
        msg.wx_refund = cursor.getString(i++);
        msg.wx_client_sn = cursor.getString(i++);

        return msg;
    }

}
