/*
 * Tests PaymentDB's sale records. It covers bill-number checks per store and the highest number
 * under a prefix, and that a duplicate number is changed on save. It also covers per-user sales
 * inside a time window, member sales read back with their card and cents, and today's total for a
 * payment method. The shared db field works on the Robolectric application's database, and sale()
 * saves a minimal sale for store 101.
 */
package com.telrevia.db;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.Payment;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentDBTest {
	PaymentDB db = new PaymentDB(LakalaApplication.getInstance());

	Payment sale(int userid, String note) {
		Payment p = new Payment();
		p.storeId = 101;
		p.userid = userid;
		p.note = note;
		db.savePayment(p);
		return p;
	}

	@Test
	public void billNumbersAreUniquePerStoreAndTheHighestOfTodayIsFound() {
		String today = DateUtils.getTimeStamp("yyMMdd");
		SharedPreferencesUtil.putString("LOGIN_USER_STOREID", "101");
		sale(7, "01" + today + "0002");
		sale(7, "01" + today + "0010");
		sale(7, "02" + today + "0099");
		// checkBillno answers false when the store already has the number, and true for a store
		// that lacks it.
		assertFalse(db.checkBillno("101", "01" + today + "0002"));
		assertTrue(db.checkBillno("102", "01" + today + "0002"));
		assertEquals("01" + today + "0010", db.getMaxBillno("101", "01" + today));
		// When no bill exists under the prefix, the answer is the empty string.
		assertEquals("", db.getMaxBillno("101", "03" + today));
		// Saving a duplicate number for the same store gives the sale a different note.
		assertNotEquals("01" + today + "0002", sale(7, "01" + today + "0002").note);
	}

	@Test
	public void cashierDataIsTheUsersSalesInTheWindow() {
		sale(7, "A1");
		sale(8, "B1");
		String date = DateUtils.getTimeStamp("yyyy-MM-dd");
		assertEquals("A1", db.getUseridData(date + " 00:00:00", date + " 23:59:59", "101", "7").get(0).note);
		assertEquals(1, db.getUseridData(date + " 00:00:00", date + " 23:59:59", "101", "8").size());
		assertEquals(0, db.getUseridData("2000-01-01 00:00:00", "2000-01-01 23:59:59", "101", "7").size());
	}

	@Test
	public void aMemberSaleReadsBackInItsFieldsWithItsCents() {
		Payment p = new Payment();
		p.storeId = 101;
		p.paymethod = 1;
		p.note = "M1";
		p.membercode = "V001";
		p.card = "C9";
		p.total = 12.5;
		p.received = 21.2;
		p.change = 8.7;
		db.savePayment(p);
		sale(7, "A1");
		Payment back = db.getMemberPayment().get(0);
		// Only the sale carrying a membercode counts as a member payment, and the plain sale A1 is
		// left out.
		assertEquals(1, db.getMemberPayment().size());
		assertEquals("C9", back.card);
		assertEquals(12.5, back.total, 0);
		assertEquals(21.2, back.received, 0);
		assertEquals(8.7, back.change, 0);
		p.note = "M2";
		p.total = 3.7;
		db.savePayment(p);
		// Two member sales with paymethod 1 today: 12.5 + 3.7 = 16.2.
		assertEquals(16.2, db.totalToday(1), 0.001);
	}
}
