/*
 * Keeps the goods lines of each sale in a paymentdetail table, in its own database file of the
 * same name, linked to a sale by paymentid. savePaymentDetail inserts one new row per line item.
 * getAllPaymentDetail reads one sale's lines back through getPaymentDetail, which maps columns by
 * position in queryColumns order.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.bean.PaymentDetail;

import java.util.ArrayList;
import java.util.List;

public class PaymentDetailDB extends SqliteDB {
    static final String tableName = "paymentdetail";
    /**
     * Raising this makes SqliteDB.onUpgrade drop and recreate the table, which deletes every
     * stored line.
     */
    public static final int version = 2;

    public static final String[] createSql = { "CREATE TABLE [paymentdetail] ("
        + "  [id] integer PRIMARY KEY AUTOINCREMENT, "
        + "  [productid] integer , "
        + "  [shopcode] VARCHAR(24), "
        + "  [count] DECIMAL(10, 2), "
        + "  [total] DECIMAL(10, 2), "
        + "  [paymentid] integer, "
        + "  [promoid] integer, "
        + "  [createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')), "
        + "  [goodsname] VARCHAR(24), "
        + "  [SalesType] integer, "
        + " [price] DECIMAL(10, 2), "
        + " [rcount] DECIMAL(10, 2)"
        + ");"

    };
    /**
     * getPaymentDetail reads these by index in exactly this order, so the two must change
     * together. rcount is in the table but is never written or read here.
     */
    String[] queryColumns = { "id", "productid", "shopcode", "paymentid", "promoid", "goodsname", "price", "count", "total", "createtime", "SalesType" };

    private SQLiteDatabase db;

    public PaymentDetailDB(Context ctx) {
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

    public void savePaymentDetail(List<PaymentDetail> details) {
        // id is left out, so replace acts as a plain insert with a new AUTOINCREMENT id, and
        // createtime takes its default. The nine names, nine placeholders and nine params entries
        // match by position.
        String sql = "replace into paymentdetail (productid, " + " goodsname, " + " shopcode, paymentid, promoid, " + " price,count, " + " total ,SalesType) values (" + " ?, ?, "
            + "?, ?,?," + " ?, ?, " + "?,?)";
        SQLiteDatabase sqlite = this.getConnection();
        // Each execSQL runs alone with no surrounding transaction, so if one fails the earlier
        // lines stay saved. An empty list saves nothing.
        for (PaymentDetail sp : details) {

            Object[] params = { sp.productid, sp.goodsname, sp.shopcode, sp.paymentid, sp.promoid,

            sp.price, sp.count,

            sp.total, sp.SalesType };
            System.out.println("------------------details----------" + sp.total);
            sqlite.execSQL(sql, params);
        }
    }

    /**
     * 查询订单的所有商品明细
     */
    public ArrayList<PaymentDetail> getAllPaymentDetail(String paymentid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<PaymentDetail> goods = new ArrayList<PaymentDetail>();
        // The text paymentid is converted by the column's INTEGER affinity before comparing.
        // distinct removes nothing here, since id is selected.
        Cursor cursor = sqlite.query(true, tableName, queryColumns, "paymentid = ? ", new String[] { paymentid }, null, null, null, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            PaymentDetail msg = getPaymentDetail(cursor);
            goods.add(msg);
        }
        cursor.close();
        return goods;
    }

    public static PaymentDetail getPaymentDetail(Cursor cursor) {
        PaymentDetail msg = null;
        msg = new PaymentDetail();
        int i = 0;
        msg.id = cursor.getInt(i++);

        msg.productid = cursor.getInt(i++);

        msg.shopcode = cursor.getString(i++);

        msg.paymentid = cursor.getInt(i++);

        msg.promoid = cursor.getInt(i++);

        msg.goodsname = cursor.getString(i++);
        msg.price = cursor.getDouble(i++);
        msg.count = cursor.getDouble(i++);

        msg.total = cursor.getDouble(i++);

        msg.createtime = cursor.getString(i++);

        msg.SalesType = cursor.getInt(i++);

        return msg;
    }

}
