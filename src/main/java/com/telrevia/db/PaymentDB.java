/*
 * Stores completed sales in a payment table and reads them back for listing, search, syncing and
 * day totals. savePayment asks checkBillno whether the store has already used the bill number,
 * takes a new number if it has, inserts the row and returns its new id as text. Every list query
 * selects queryColumns and maps each row with getPayment, which reads columns by position.
 * getAllPayment lists rows whose isupdate is 0, and updatePaymentState sets it to 1, which drops a
 * row from that list.
 */
package com.telrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevia.application.CrashHandler;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.Payment;
import com.telrevia.utils.DateUtils;

import java.util.ArrayList;

public class PaymentDB extends SqliteDB {
    static final String tableName = "payment";

    /**
     * Raising this number makes SqliteDB.onUpgrade drop the payment table and create it again
     * empty, so every stored sale is lost.
     */
    public static final int version = 1;

    /**
     * savePayment never sets createtime, so the column default stamps each saved row with local
     * time as 'YYYY-MM-DD HH:MM:SS'. The day queries and the time ranges below compare that text,
     * which sorts in time order.
     */
    public static final String[] createSql = {
        "CREATE TABLE [payment] ("
            + "[id] integer PRIMARY KEY AUTOINCREMENT, "
            + "[userid] integer, "
            + "[storeid] integer, "
            + "[employee] integer, "
            + "[cashier] integer, "
            + " [note] VARCHAR(24), "
            + " [paymethod] INTEGER, "
            + "[memberid] integer, "
            + "[membercode] VARCHAR(24), "
            + "[paytype] INTEGER, "
            + "[bak] VARCHAR(255), "
            + " [card] VARCHAR(255), "
            + "[isupdate] INTEGER, " // 启保业务更新,是否更新完成
            + "[createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')), "
            + " [total] DECIMAL(10, 2), "
            + " [getmoney] DECIMAL(10, 2), "
            + " [returnmoney] DECIMAL(10, 2), "
            + "[rate] DECIMAL(10, 2), "
            + " [relanote] VARCHAR(24), "
            + "[received] DECIMAL(10, 2), "
            + "[change] DECIMAL(10, 2));"
    };
    /**
     * getPayment reads by position in exactly this order, so adding, removing or reordering a name
     * here needs the same change there, and every query that getPayment reads selects these. bak is
     * never read back, and createtime comes last even though it is not last in the table.
     */
    String[] queryColumns = { "id", "userid", "storeid", "employee", "cashier", "note", "paymethod", "memberid", "membercode", "paytype", "card", "isupdate",
        "total", "getmoney", "returnmoney", "rate", "relanote", "received", "change", "createtime" };

    /**
     * This private field hides SqliteDB's protected db. getConnection here fills this field, while
     * SqliteDB.closeDb works on the base one.
     */
    private SQLiteDatabase db;

    public PaymentDB(Context ctx) {
        // The table name is also passed as the database name, so this table sits alone in a file
        // called payment.
        super(ctx, tableName, tableName, createSql, version);
    }

    /**
     * Opens the database on first use, and again whenever the cached handle has been closed. Every
     * method here shares the one handle.
     */
    public SQLiteDatabase getConnection() {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = this.getWritableDatabase();
        }
        return db;
    }

    public String savePayment(Payment sp) {

        // 单号已被使用时重新生成单号
        boolean canuse = checkBillno(sp.storeId + "", sp.note);
        if (!canuse) {
            String oldbillno = sp.note;
            // The caller's Payment is changed in place, so after the call sp.note holds the number
            // actually stored. The swap of old and new numbers is written to the crash log file.
            sp.note = LakalaApplication.getInstance().getNextBillno();
            StringBuffer sb = new StringBuffer();
            sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + "保存时原单号" + oldbillno + "已用:重新生成单号:" + sp.note + "\r\n");
            sb.append("\r\n");
            CrashHandler.saveLogToFile(sb.toString());
        }

        // id is left out, so each call adds a new row with the next AUTOINCREMENT id rather than
        // replacing one. createtime is left out too, so its default applies. The 19 names, the 19
        // placeholders and the 19 params entries line up by position.
        String sql = "replace into payment ( userid, storeid, employee, cashier, note, paymethod, memberid, " + "membercode, paytype,bak, card, isupdate, total,"
            + " getmoney, returnmoney, rate, relanote, received, change) values ( " + "?, ?, ?, ?, ?, ?," + "?, ?, ?, ?, ?," + "?, ?, ?, ?,?,?,"
            + " ?,?);";
        SQLiteDatabase sqlite = this.getConnection();
        Object[] params = { sp.userid, sp.storeId, sp.employee, sp.cashier, sp.note,

        sp.paymethod, sp.memberId, sp.membercode, sp.paytype,

        sp.bak, sp.card, sp.isupdate,

        sp.total, sp.getmoney, sp.returnmoney, sp.rate, sp.relanote,sp.received,sp.change
        };

        sqlite.execSQL(sql, params);
        //获取刚插入的数据的id
        Cursor cursor = sqlite.query(true, tableName, new String[] {"last_insert_rowid()"}, null, null, null, null, null, null);
        String id = "";
        if (cursor.moveToPosition(0)) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Sets isupdate to 1 for one row. An id that matches no row changes nothing.
     */
    public void updatePaymentState(String id) {
        SQLiteDatabase sqlite = getConnection();
        String sql = "update payment set isupdate = 1 where id =?";
        sqlite.execSQL(sql, new Object[] { id });
    }

    /**
     * 删除指定单号的记录
     * 
     * @param note 单号
     */
    public void updatePaymentbillno(String note) {
        SQLiteDatabase sqlite = getConnection();
        // Deletes every row with this note in any store, and leaves rows in the other tables
        // untouched.
        String sql = "delete  from payment where note= ?";
        sqlite.execSQL(sql, new Object[] { note });
    }

    /**
     * 统计当天支付
     * 
     * @param paymethod 支付方式
     * @return
     */
    public double totalToday(int paymethod) {
        // Today's date comes from the device clock in the same yyyy-MM-dd form that strftime makes
        // from createtime, so only rows saved today match. paymethod is bound as text, and the
        // column's INTEGER affinity turns, for example, '2' back into 2 for the comparison.
        String sql = " select sum(total) from payment " + "where strftime('%Y-%m-%d',createtime) = ? and paymethod = ?";
        String date = DateUtils.getTimeStamp("yyyy-MM-dd");
        double total = 0;
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.rawQuery(sql, new String[] { date, paymethod + "" });
        if (cursor != null && cursor.moveToNext()) {
            // When there are no rows, sum() is NULL and this reads 0.
            total = cursor.getDouble(0);
            cursor.close();
        }
        return total;
    }

    public int totalCntToday() {
        String sql = " select count(id) from payment " + "where strftime('%Y-%m-%d',createtime) = ? ";
        String date = DateUtils.getTimeStamp("yyyy-MM-dd");
        int count = 0;
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.rawQuery(sql, new String[] { date });
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public String getFristBillToday() {
        // min over the createtime text gives the earliest save time because that form sorts
        // chronologically. If nothing was saved today, min is NULL and getString returns null
        // rather than the empty default.
        String sql = " select min(createtime) from payment " + "where strftime('%Y-%m-%d',createtime) = ? ";
        String date = DateUtils.getTimeStamp("yyyy-MM-dd");
        String time = "";
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.rawQuery(sql, new String[] { date });
        if (cursor != null && cursor.moveToNext()) {
            time = cursor.getString(0);
            cursor.close();
        }
        return time;
    }

    public ArrayList<Payment> getMemberPayment() {
        // Selects queryColumns, the order getPayment reads by position.
        String sql = "select " + joinWith(queryColumns, ",") + " from payment where membercode is not null";
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Payment> memberPayments = new ArrayList<Payment>();
        // Rows whose membercode is an empty string still count, because the query only excludes
        // NULL.
        Cursor cursor = sqlite.rawQuery(sql, new String[] {});
        int count = cursor.getCount();
        // Walks the cursor by index. If a move fails, the loop stops and returns a shorter list.
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            Payment msg = getPayment(cursor);
            memberPayments.add(msg);
        }
        cursor.close();
        return memberPayments;

    }

    /**
     * 当天最后一笔单据的时间
     * 
     * @return
     */
    public String getLastBillToday() {
        // This is getFristBillToday with max: it gives the latest save time today, or null if
        // there is none.
        String sql = " select max(createtime) from payment " + "where strftime('%Y-%m-%d',createtime) = ? ";

        String date = DateUtils.getTimeStamp("yyyy-MM-dd");
        String time = "";
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.rawQuery(sql, new String[] { date });
        if (cursor != null && cursor.moveToNext()) {
            time = cursor.getString(0);
            cursor.close();
        }
        return time;

    }

    /**
     * 根据id删除
     * 
     * @param id
     */
    public void delete(String id) {
        SQLiteDatabase sqlite = getConnection();
        String sql = "delete from payment where id =?";
        sqlite.execSQL(sql, new Object[] { id });
    }

    /**
     * 查询门店的所有订单
     */
    public ArrayList<Payment> getAllPaymentWithLocal(String storeid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Payment> payments = new ArrayList<Payment>();
        // Newest rows come first. Because id is among the selected columns, distinct drops no
        // rows.
        Cursor cursor = sqlite.query(true, tableName, queryColumns, "storeid = ?  ", new String[] { storeid }, null, null, " createtime desc", null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            Payment msg = getPayment(cursor);
            payments.add(msg);
        }
        cursor.close();
        return payments;
    }

    /**
     * 按单号关键字查询门店的订单
     */
    public ArrayList<Payment> getAllPaymentWithLocal(String storeid, String key) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Payment> payments = new ArrayList<Payment>();
        // key is wrapped in % on both sides, so it matches anywhere in note: key 0012 finds notes
        // that start with, end with or contain 0012. A % or _ inside key also acts as a wildcard,
        // and an empty key matches every non-NULL note.
        Cursor cursor = sqlite.query(true, tableName, queryColumns, "storeid = ?  and note like ?", new String[] { storeid, "%" + key + "%" }, null, null,
            " createtime desc", null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            Payment msg = getPayment(cursor);
            payments.add(msg);
        }
        cursor.close();
        return payments;
    }

    /**
     * 通过款机ID搜索 经营日报
     */
    public ArrayList<Payment> getUseridData(String starttime, String endtime, String storeid, String userid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Payment> userid_data = new ArrayList<Payment>();
        // createtime is compared as text and both ends are included, so starttime and endtime must
        // use the yyyy-MM-dd HH:mm:ss form, as getMaxBillno builds with 00:00:00 and 23:59:59.
        // Rows come back oldest first.
        Cursor cursor = sqlite.query(true, tableName, queryColumns, "createtime >= ? and createtime <=? and storeid = ? and userid = ?", new String[] { starttime,
            endtime, storeid, userid }, null, null, "createtime asc", null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            Payment msg = getPayment(cursor);
            userid_data.add(msg);
        }
        cursor.close();
        return userid_data;
    }

    /**
     * 查询所有未更新的 订单
     */
    public ArrayList<Payment> getAllPayment(String storeid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Payment> payments = new ArrayList<Payment>();
        // A row saved with isupdate NULL never appears here, because NULL = 0 is not true in SQL.
        Cursor cursor = sqlite.query(true, tableName, queryColumns, "storeid = ? and isupdate = 0", new String[] { storeid }, null, null, null, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i))
                break;
            Payment msg = getPayment(cursor);
            payments.add(msg);
        }
        cursor.close();
        return payments;
    }

    /**
     * Reads by index, not by name, so the cursor must select exactly queryColumns in that order. A
     * column index past the selection would fail.
     */
    public static Payment getPayment(Cursor cursor) {
        Payment msg = null;
        msg = new Payment();
        int i = 0;
        msg.id = cursor.getInt(i++);

        msg.userid = cursor.getInt(i++);

        msg.storeId = cursor.getInt(i++);

        msg.employee = cursor.getInt(i++);

        msg.cashier = cursor.getInt(i++);

        msg.note = cursor.getString(i++);

        msg.paymethod = cursor.getInt(i++);
        msg.memberId = cursor.getInt(i++);

        msg.membercode = cursor.getString(i++);

        msg.paytype = cursor.getInt(i++);

        msg.card = cursor.getString(i++);

        msg.isupdate = cursor.getInt(i++);

        msg.total = cursor.getDouble(i++);

        msg.getmoney = cursor.getDouble(i++);

        msg.returnmoney = cursor.getDouble(i++);

        msg.rate = cursor.getDouble(i++);

        msg.relanote = cursor.getString(i++);

        msg.received = cursor.getDouble(i++);
        msg.change = cursor.getDouble(i++);

        // 时间最后更新
        msg.createtime = cursor.getString(i++);

        return msg;
    }

    /**
     * 
     * 根据当前日期去数据库查找单号最大值 yyyy-MM-dd 为时间格式化
     * 
     * @param storeid
     * @return
     */
    public String getMaxBillno(String storeid, String note) {
        // note is a prefix: the query scans this store's rows saved today whose note starts with
        // it, and returns the largest. max compares text, so numbers order correctly only at equal
        // length, e.g. prefix0009 before prefix0010. ifnull turns no match into '' instead of
        // NULL.
        String sql = " select ifnull(max(note),'') from payment " + "where createtime >= ? and createtime <=? and storeid=? and note like ? ";
        String date = DateUtils.getTimeStamp("yyyy-MM-dd");
        String starttime = date + " 00:00:00";
        String endtime = date + " 23:59:59";
        String maxBillno = "";
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.rawQuery(sql, new String[] { starttime, endtime, storeid, note + "%" });
        if (cursor != null && cursor.moveToNext()) {
            maxBillno = cursor.getString(0);
            cursor.close();
        }
        if (maxBillno == null) {
            maxBillno = "";
        }
        return maxBillno;

    }

    /**
     * 
     * 检查本地是否存在single的单号 yyyy-MM-dd 为时间格式化
     * 
     * @param storeid
     * @return
     */
    public boolean checkBillno(String storeid, String note) {
        // count(1) always yields one row. The method returns true when the number is free in this
        // store. String.valueOf turns a null note into the text "null", which is then compared
        // like any other string.
        String sql = " select count(1) from payment " + "where storeid=? and note = ?";
        int count = 0;
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.rawQuery(sql, new String[] { storeid, String.valueOf(note) });
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        if (count <= 0) {
            return true;
        } else {
            return false;
        }
    }
}
