/*
 * Tests two static parts of LakalaApplication. Bill numbers are built from the device code, the
 * operator name and the date, followed by a counter taken from the higher of the local and server
 * maxima. Rounding follows the sale settings' mantissa method. The @After hook clears the static
 * saleSet so a setting cannot carry into other tests.
 */
package com.telrevia.application;

import com.telrevia.bean.Payment;
import com.telrevia.bean.SaleSet;
import com.telrevia.db.PaymentDB;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LakalaApplicationTest {

	@After
	public void noSaleSet() {
		LakalaApplication.saleSet = null;
	}

	@Test
	public void billNumbersFollowTheLocalAndTheServerNumbers() {
		LakalaApplication app = LakalaApplication.getInstance();
		SharedPreferencesUtil.putString("KEY_DEVICECODE", "01");
		SharedPreferencesUtil.putString("LOGIN_USER_STOREID", "101");
		LakalaApplication.getSystemdb().UpdateSystemParams("0", "LOGIN_USER_NAME", "1001");
		// The prefix is device code 01 + operator 1001 + yyMMdd, and a four-digit counter follows
		// it.
		String prefix = "011001" + DateUtils.getTimeStamp("yyMMdd");
		assertEquals(prefix + "0001", app.getNextBillno());

		Payment sale = new Payment();
		sale.storeId = 101;
		sale.note = prefix + "0041";
		new PaymentDB(app).savePayment(sale);
		// The highest local bill ends in 0041, so the next is 0042.
		assertEquals(prefix + "0042", app.getNextBillno());
		app.updateServerBillMaxNo("57");
		// A server maximum of 57 above the local 41 wins, giving 0058. The lower server value of 3
		// then falls back to the local 0042.
		assertEquals(prefix + "0058", app.getNextBillno());
		app.updateServerBillMaxNo("3");
		assertEquals(prefix + "0042", app.getNextBillno());
	}

	@Test
	public void mantissaMethodsRoundTheAmount() {
		BigDecimal amount = new BigDecimal("12.35");
		assertEquals(amount, LakalaApplication.getBigDecimal(amount));
		String[] expected = { "12.35", "12.3", "12", "12", "12.4" };
		String[] saleSet = { "9.99", "9.9", "9", "10", "10.0" };
		// For example, method 4 gives 12 for 12.35 but 10 for 9.999, while method 5 gives 12.4 and
		// 10.0 with one decimal.
		for (int method = 1; method <= 5; method++) {
			LakalaApplication.saleSet = new SaleSet();
			LakalaApplication.saleSet.mantissamethod = method;
			assertEquals(expected[method - 1], LakalaApplication.getBigDecimal(amount).toPlainString());
			assertEquals(saleSet[method - 1], LakalaApplication.getSaleSetBigDecimal(9.999).toPlainString());
		}
		assertEquals("12.0", LakalaApplication.getDefaultDecimalFormat().format(12));
	}
}
