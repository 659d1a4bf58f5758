/*
 * Tests of OrderAccountActivity, the checkout screen: cash through the keypad and note buttons,
 * change cut by the mantissa method, whole-bill discounts, return bills, and mobile payment
 * through HttpProxy, LePos, QR dialogs and PayCodeActivity. Each test logs in with openSales, puts
 * goods on the sales screen with add, and gets the checkout with checkout. Results are then read
 * from server.db, with uploaded(n) waiting until n sales exist. ShadowGateway records the amount
 * strings passed to HttpProxy before running the real methods. The @After method resets the static
 * paid flags.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lakala.shouqian.HttpProxy;
import com.lakala.shouqian.LePos;
import com.telrevia.ShopTestSupport;
import com.telrevia.bean.Goods;
import com.telrevia.db.PaymentDB;
import com.telrevia.dialog.CashierDialog;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.dialog.QRCodeDialog;
import com.telrevia.dialog.SaleOffDialog;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class OrderAccountActivityTest extends ShopTestSupport {
	/**
	 * Set by openSales. add and checkout both use it, so openSales must run first in each test.
	 */
	BusinessActivity sales;

	/** The Shouqianba gateway's stand-in, instrumented so that a test sees the amounts (in cents) it is asked for. */
	@Implements(HttpProxy.class)
	public static class ShadowGateway {
		static final List<String> amounts = new ArrayList<String>();
		/**
		 * Robolectric puts the HttpProxy instance the shadow is attached to in this field.
		 */
		@RealObject
		HttpProxy gateway;

		@ForType(HttpProxy.class)
		interface StandIn {
			@Direct
			String pay(String terminalSn, String clientSn, String totalAmount, String payway, String dynamicId, String subject, String operator, String terminalKey);

			@Direct
			String refund(String sn, String clientSn, String refundAmount, String refundRequestNo, String operator);
		}

		@Implementation
		protected String pay(String terminalSn, String clientSn, String totalAmount, String payway, String dynamicId, String subject, String operator, String terminalKey) {
			// Records the cents string exactly as the activity passed it, then returns the real
			// gateway answer unchanged.
			amounts.add(totalAmount);
			return reflector(StandIn.class, gateway).pay(terminalSn, clientSn, totalAmount, payway, dynamicId, subject, operator, terminalKey);
		}

		@Implementation
		protected String refund(String sn, String clientSn, String refundAmount, String refundRequestNo, String operator) {
			amounts.add(refundAmount);
			return reflector(StandIn.class, gateway).refund(sn, clientSn, refundAmount, refundRequestNo, operator);
		}
	}

	@After
	public void gatewaysUnpaid() {
		// The paid flags are static and tests set them true. Resetting them keeps a paying gateway
		// from leaking into later tests.
		HttpProxy.paid = false;
		LePos.paid = false;
	}

	/** Logs in and opens the sales screen, with the goods its own sync brings. */
	void openSales() throws Exception {
		loginAsCashier();
		sales = openSalesScreen();
	}

	/** Taps the goods on the sales screen's grid. */
	void add(String... codes) {
		// btn_allgoods is pressed first so that the grid lists all goods and not a filtered set.
		sales.findViewById(R.id.btn_allgoods).performClick();
		GridView grid = sales.findViewById(R.id.gv_goods_details);
		for (String code : codes) {
			// Each code is matched against every adapter item. A code listed twice is tapped
			// twice. A code with no match adds nothing, silently.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (code.equals(((Goods) grid.getAdapter().getItem(i)).code)) {
					// getView with a null convertView builds a new cell for position i, and
					// clicking its container adds that goods.
					grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_container).performClick();
				}
			}
		}
	}

	/** Presses 结算 (which ignores a tap within 1 s of the last, its time kept in the tag) and opens the checkout it starts. */
	OrderAccountActivity checkout(String... codes) throws Exception {
		add(codes);
		Long last = (Long) sales.findViewById(R.id.iv_account).getTag();
		// For example, if the last tap was 300 ms ago, the sleep is 1001 - 300 = 701 ms. A null
		// tag means no earlier tap and no sleep.
		Thread.sleep(last == null ? 0 : Math.max(0, last + 1001 - System.currentTimeMillis()));
		sales.findViewById(R.id.iv_account).performClick();
		return next(sales, OrderAccountActivity.class);
	}

	static void press(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String shown(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The n-th sale the stand-in has stored. */
	JSONObject uploaded(int n) throws Exception {
		// n counts from 1, so the n-th sale sits at index n - 1 once the array holds at least n.
		waitFor(() -> server.db.getJSONArray("sales") != null && server.db.getJSONArray("sales").size() >= n);
		return server.db.getJSONArray("sales").getJSONObject(n - 1);
	}

	static String column(JSONArray rows, String key) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			// Values are joined with single spaces, using Java's string form. A double prints as
			// 2.0, and a missing key prints null.
			out.append(i > 0 ? " " : "").append(rows.getJSONObject(i).get(key));
		}
		return out.toString();
	}

	@Test
	public void cashSaleIsSavedUploadedAndSummedUpOnTheSalesScreen() throws Exception {
		openSales();
		// btn_givegoods turns the last added line, 橙汁, into a gift. The bill is 2.00 + 0 + 6.50 =
		// 8.50.
		add("6901001", "6901003");
		sales.findViewById(R.id.btn_givegoods).performClick();
		OrderAccountActivity pay = checkout("6901004");
		String billno = pay.billno;
		assertEquals("8.50", shown(pay, R.id.money_need_tv));

		// The keys give 100.5, and the change is 100.5 - 8.50 = 92.00. Delete then removes only
		// the last character.
		press(pay, R.id.key1_btn, R.id.key00_btn, R.id.keypoint_btn, R.id.key5_btn);
		assertEquals("100.5", shown(pay, R.id.paycash_et));
		assertEquals("92.00", shown(pay, R.id.money_return_tv));
		press(pay, R.id.delete_img);
		assertEquals("100.", shown(pay, R.id.paycash_et));
		// a partial tender, then a note for the rest
		press(pay, R.id.keyclear_btn, R.id.key5_btn, R.id.payment_btn);
		assertEquals("5.00", shown(pay, R.id.money_pay_tv));
		assertEquals("3.50", shown(pay, R.id.money_has_tv));
		// the stored-value card screen is handed what is still due
		press(pay, R.id.btn_member_pay);
		// getNextStartedActivity takes the intent off the queue without opening the card screen.
		// Only its moneyneed extra is checked.
		assertEquals("3.50", shadowOf(pay).getNextStartedActivity().getStringExtra("moneyneed"));
		// The 10 note covers the 3.50 still due, giving 6.50 change.
		press(pay, R.id.cash10_img);
		assertEquals("10.00", shown(pay, R.id.paycash_et));
		press(pay, R.id.payment_btn);
		assertEquals("6.50", shown(pay, R.id.money_return_tv));

		JSONObject sale = uploaded(1);
		assertEquals(billno, sale.getString("note"));
		assertEquals(1, sale.getIntValue("paytype"));
		assertEquals(8.5, sale.getDoubleValue("total"), 0);
		assertEquals(6.5, sale.getDoubleValue("returnmoney"), 0);
		assertEquals("矿泉水 橙汁 薯片", column(sale.getJSONArray("relaList"), "goodsname"));
		assertEquals("2.0 0.0 6.5", column(sale.getJSONArray("relaList"), "total"));
		assertEquals("1 3 1", column(sale.getJSONArray("relaList"), "SalesType"));
		// Two cash tenders are saved as one paydetail row of method 1 for the full 8.5.
		assertEquals("1", column(sale.getJSONArray("paydetail"), "paymethod"));
		assertEquals(8.5, sale.getJSONArray("paydetail").getJSONObject(0).getDoubleValue("total"), 0);
		// Waits until the local pending payments for store 101 are gone after the upload.
		waitFor(() -> new PaymentDB(pay).getAllPayment("101").isEmpty());

		// Moving the clock on 1 s runs the delayed finish. The sales screen is then reset, with a
		// 0.0 total and a new order number.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(pay.isFinishing());
		assertEquals("0.0", shown(sales, R.id.tv_business_total));
		assertFalse(billno.equals(shown(sales, R.id.tv_business_order)));
		// The checkout's result is passed to the sales screen by hand, since the two activities
		// were built separately. The dialog then shows total 8.50, received 5 + 10 = 15.00 and
		// change 6.50.
		shadowOf(sales).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done instanceof CashierDialog);
		assertEquals("收银完成 8.50 15.00 6.50", shown(done, R.id.title_tv) + " " + shown(done, R.id.total_tv) + " " + shown(done, R.id.getmoney_tv) + " "
				+ shown(done, R.id.returnmoney_tv));
	}

	@Test
	public void cashSettingsAndChangeByMantissaMethod() throws Exception {
		openSales();
		// ISPAYALL 1 fills the tender with the amount due, 6.5. IS_LIMIT_CASH 1 refuses cash and
		// leaves the payment button enabled for a retry.
		SharedPreferencesUtil.putString("ISPAYALL", "1");
		SharedPreferencesUtil.putString("IS_LIMIT_CASH", "1");
		OrderAccountActivity pay = checkout("6901004");
		assertEquals("6.5", shown(pay, R.id.paycash_et));
		press(pay, R.id.payment_btn);
		assertEquals("已打开限制使用现金设置，请在设置关闭", toast());
		assertTrue(pay.findViewById(R.id.payment_btn).isEnabled());
		SharedPreferencesUtil.putString("IS_LIMIT_CASH", "0");
		press(pay, R.id.payment_btn);
		assertEquals(0, uploaded(1).getDoubleValue("returnmoney"), 0);
		// ISPAYALL is cleared so that the loop's tender comes from the keypad.
		SharedPreferencesUtil.putString("ISPAYALL", "");

		// 20.67 tendered for 12.00: the change 8.67 is cut by the sale settings' mantissa method
		String[] changes = { "8.6", "8", "9", "8.7" };
		// Each round logs in again so that the new mantissamethod is read. Method 2 gives the
		// second sale, because the first is the 6.5 sale above, so uploaded(method) picks the sale
		// of that round. 20.67 - 12.00 = 8.67 becomes 8.6, 8, 9 and 8.7 for methods 2 to 5.
		for (int method = 2; method <= 5; method++) {
			server.db.getJSONObject("store").getJSONObject("saleset").put("mantissamethod", method);
			login("13800000001", "123456");
			pay = checkout("6902001");
			press(pay, R.id.key2_btn, R.id.key0_btn, R.id.keypoint_btn, R.id.key6_btn, R.id.key7_btn, R.id.payment_btn);
			assertEquals(changes[method - 2], shown(pay, R.id.money_return_tv));
			assertEquals(Double.parseDouble(changes[method - 2]), uploaded(method).getDoubleValue("returnmoney"), 0);
		}
	}

	@Test
	public void wholeBillDiscountIsSpreadOverTheLines() throws Exception {
		openSales();
		OrderAccountActivity pay = checkout("6901001", "6901003");
		// Both amount and rate are checked against the cashier's limits. Rate 40 is below the
		// minimum and is refused. Rate 80 on 2.00 + 5.00 gives 5.60, with the lines at 1.6 and
		// 4.0.
		press(pay, R.id.sale_btn);
		Dialog off = ShadowDialog.getLatestDialog();
		assertTrue(off instanceof SaleOffDialog);
		off.findViewById(R.id.salerate_btn).performClick();
		((TextView) off.findViewById(R.id.input_et)).setText("40");
		off.findViewById(R.id.sure_btn).performClick();
		assertEquals("折扣比率比最低折扣比率低，当前收银员权限不够", toast());
		((TextView) off.findViewById(R.id.input_et)).setText("80");
		off.findViewById(R.id.sure_btn).performClick();
		assertEquals("5.60", shown(pay, R.id.money_need_tv));
		press(pay, R.id.cash10_img, R.id.payment_btn);
		assertEquals("4.40", shown(pay, R.id.money_return_tv));
		JSONObject sale = uploaded(1);
		assertEquals(5.6, sale.getDoubleValue("total"), 0);
		assertEquals("1.6 4.0", column(sale.getJSONArray("relaList"), "total"));

		// This second cashier is refused as soon as the discount button is pressed.
		login("13800000002", "654321");
		pay = checkout("6901001");
		press(pay, R.id.sale_btn);
		assertEquals("您没有整单折扣的权限", toast());
	}

	@Test
	public void wholeBillDiscountWithPromotionPercentOffLeavesPromotedGoods() throws Exception {
		// The third SaleParam entry is set to N in the store data before the login reads it.
		server.db.getJSONObject("store").getJSONArray("SaleParam").getJSONObject(2).put("keyvalue", "N");
		openSales();
		// 可乐 twice at its promotion price 3.00 and 橙汁 5.00: only the 5.00 is discounted, to half at the least
		OrderAccountActivity pay = checkout("6901002", "6901002", "6901003");
		assertEquals("11.00", shown(pay, R.id.money_need_tv));
		press(pay, R.id.sale_btn);
		Dialog off = ShadowDialog.getLatestDialog();
		((TextView) off.findViewById(R.id.input_et)).setText("8");
		off.findViewById(R.id.sure_btn).performClick();
		assertEquals("折扣价比最低折扣价低，当前收银员权限不够", toast());
		((TextView) off.findViewById(R.id.input_et)).setText("10");
		off.findViewById(R.id.sure_btn).performClick();
		assertEquals("10.00", shown(pay, R.id.money_need_tv));
		press(pay, R.id.cash10_img, R.id.payment_btn);
		JSONObject sale = uploaded(1);
		assertEquals(10, sale.getDoubleValue("total"), 0);
		assertEquals("6.0 4.0", column(sale.getJSONArray("relaList"), "total"));
	}

	/** The same bill at rate 80: the promoted 6.00 stays in the amount due, 橙汁 5.00 becomes 4.00. */
	@Test
	public void wholeBillRateWithPromotionPercentOffKeepsPromotedGoodsDue() throws Exception {
		// The same third SaleParam entry is set to N, as in the test above.
		server.db.getJSONObject("store").getJSONArray("SaleParam").getJSONObject(2).put("keyvalue", "N");
		openSales();
		OrderAccountActivity pay = checkout("6901002", "6901002", "6901003");
		press(pay, R.id.sale_btn);
		Dialog off = ShadowDialog.getLatestDialog();
		off.findViewById(R.id.salerate_btn).performClick();
		((TextView) off.findViewById(R.id.input_et)).setText("80");
		off.findViewById(R.id.sure_btn).performClick();
		assertEquals("10.00", shown(pay, R.id.money_need_tv));
	}

	@Test
	public void obmCheckoutBeforeItsPrinterPortIsOpen() throws Exception {
		openSales();
		SharedPreferencesUtil.putString("MACH_TYPE", "4");
		SharedPreferencesUtil.putString("ISPRINTORNOT", "1");
		add("6901004");
		sales.findViewById(R.id.iv_account).performClick();
		// The screen is built here so that the test keeps its controller for the lifecycle
		// teardown at the end.
		ActivityController<OrderAccountActivity> screen = Robolectric.buildActivity(OrderAccountActivity.class, shadowOf(sales).getNextStartedActivity()).setup();
		OrderAccountActivity pay = screen.get();
		// the port is opened on a worker thread; connect is null until that thread has run
		waitFor(() -> ReflectionHelpers.getField(pay, "connect") != null);
		// Clearing connect after the worker set it makes the screen act as if the port were
		// closed. The payment still uploads, and the toast reports the connection failure.
		ReflectionHelpers.setField(pay, "connect", null);
		press(pay, R.id.cash10_img, R.id.payment_btn);
		assertEquals("连接失败...", toast());
		assertEquals(6.5, uploaded(1).getDoubleValue("total"), 0);
		// Pausing, stopping and destroying runs the screen's teardown before the next test.
		screen.pause().stop().destroy();
	}

	@Test
	public void returnBillIsSavedNegated() throws Exception {
		openSales();
		// iv_return_order switches the sale to a return. 6901004 is made a gift, and the amount
		// due is -(2.00 + 5.00) = -7.00.
		sales.findViewById(R.id.iv_return_order).performClick();
		add("6901001", "6901004");
		sales.findViewById(R.id.btn_givegoods).performClick();
		OrderAccountActivity pay = checkout("6901003");
		assertEquals("应退", shown(pay, R.id.paymentlab_tv));
		assertEquals("-7.00", shown(pay, R.id.money_need_tv));
		press(pay, R.id.payment_btn);
		// lines negated, the gift line (price 0) as SalesType 3
		JSONObject sale = uploaded(1);
		assertEquals(2, sale.getIntValue("paymethod"));
		assertEquals(-7, sale.getDoubleValue("total"), 0);
		// The total is stored as -7, while returnmoney holds the positive 7.
		assertEquals(7, sale.getDoubleValue("returnmoney"), 0);
		assertEquals("-1.0 -1.0 -1.0", column(sale.getJSONArray("relaList"), "count"));
		assertEquals("-2.0 0.0 -5.0", column(sale.getJSONArray("relaList"), "total"));
		assertEquals("2 3 2", column(sale.getJSONArray("relaList"), "SalesType"));
	}

	@Test
	public void mobilePayWithoutPayAccountIsRecordedOnConfirm() throws Exception {
		// With terminalsn and terminalkey removed, a mobile payment finds no pay account and asks
		// for confirmation instead of calling a gateway.
		server.db.getJSONObject("store").remove("terminalsn");
		server.db.getJSONObject("store").remove("terminalkey");
		openSales();
		OrderAccountActivity pay = checkout("6901003");
		press(pay, R.id.btn_wechat_pay);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmDialog);
		assertEquals("未配置支付账号", shown(confirm, R.id.tv_title));
		confirm.findViewById(R.id.btn_sure).performClick();
		JSONObject sale = uploaded(1);
		assertEquals(4, sale.getIntValue("paytype"));
		assertEquals("4", column(sale.getJSONArray("paydetail"), "paymethod"));
		// column prints "" here, so wx_trade exists and is empty. A missing key would print null.
		assertEquals("", column(sale.getJSONArray("paydetail"), "wx_trade"));
	}

	static String qrText(Dialog dialog) throws Exception {
		// Reads the bitmap behind qrcode_img, copies its pixels and decodes them with ZXing. If no
		// code is found, the reader throws.
		Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode_img)).getBackground()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	@Test
	public void qrPaymentShowsTheGatewaysCodeAndSavesOncePaid() throws Exception {
		SharedPreferencesUtil.putString("PAY_SET", "顾客扫描支付二维码");
		openSales();
		OrderAccountActivity pay = checkout("6901003");
		press(pay, R.id.btn_alipay_pay);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("请扫描支付宝二维码", shown(qr, R.id.tips_tv));
		assertEquals("QR" + pay.billno, qrText(qr));
		// the first poll (after 2 s) answers unpaid: the code stays up until the cashier cancels it
		Thread.sleep(2200);
		shadowOf(getMainLooper()).idle();
		assertTrue(qr.isShowing());
		qr.cancel();
		// Cancelling the QR dialog stores no payment, either uploaded or kept locally.
		assertTrue(new PaymentDB(pay).getAllPaymentWithLocal("101").isEmpty());

		// the Shouqianba gateway, now paying
		server.db.getJSONObject("store").put("payinterflag", "0");
		// The new login reads payinterflag 0, which routes payment to HttpProxy. checkout() adds
		// nothing, so the goods left from the cancelled payment are checked out again.
		login("13800000001", "123456");
		HttpProxy.paid = true;
		pay = checkout();
		press(pay, R.id.btn_wechat_pay);
		waitForToast("支付成功");
		assertEquals("请扫描微信二维码", shown(ShadowDialog.getLatestDialog(), R.id.tips_tv));
		JSONObject sale = uploaded(1);
		assertEquals(pay.billno, sale.getString("note"));
		assertEquals(4, sale.getIntValue("paytype"));
		assertEquals(5, sale.getDoubleValue("getmoney"), 0);
		assertEquals("SQB" + pay.billno, column(sale.getJSONArray("paydetail"), "wx_trade"));
	}

	@Test
	public void payCodeTakesTheScannedCode() throws Exception {
		SharedPreferencesUtil.putString("PAY_SET", "扫描顾客支付条码");
		server.db.getJSONObject("store").put("payinterflag", "0");
		openSales();
		OrderAccountActivity pay = checkout("6901003");
		press(pay, R.id.btn_alipay_pay);
		// A code of 4 digits is refused on the screen itself. The 18-digit code reaches the
		// gateway, which refuses it while paid is false.
		PayCodeActivity code = next(pay, PayCodeActivity.class);
		assertEquals("支付宝支付 5.00", shown(code, R.id.tv_pay_type) + " " + shown(code, R.id.et_pay_money));
		press(code, R.id.btn_get_code);
		Intent scan = shadowOf(code).getNextStartedActivity();
		shadowOf(code).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "2845"));
		assertEquals("条码有误，请重新扫描！", toast());
		shadowOf(code).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "284512345678901234"));
		waitForToast("支付失败,支付被拒绝");
		// The sure button is enabled again after the failure, so the cashier can retry.
		assertTrue(code.findViewById(R.id.btn_pay_sure).isEnabled());
		code.finish();

		// the Lakala gateway, now paying: accepted, then polled
		server.db.getJSONObject("store").put("payinterflag", "1");
		// payinterflag 1 sends the payment to LePos. The finished screen's result is then handed
		// back to the checkout by hand.
		login("13800000001", "123456");
		LePos.paid = true;
		pay = checkout();
		press(pay, R.id.btn_alipay_pay);
		code = next(pay, PayCodeActivity.class);
		((TextView) code.findViewById(R.id.et_pay_code)).setText("284512345678901234");
		press(code, R.id.btn_pay_sure);
		PayCodeActivity paying = code;
		waitFor(() -> paying.isFinishing());
		shadowOf(pay).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		JSONObject sale = uploaded(1);
		assertEquals(3, sale.getIntValue("paytype"));
		assertEquals("LKL" + pay.billno, column(sale.getJSONArray("paydetail"), "wx_trade"));
	}

	@Test
	@Config(instrumentedPackages = "com.lakala.shouqian", shadows = ShadowGateway.class)
	public void payCodeAsksForTheCentsDue() throws Exception {
		SharedPreferencesUtil.putString("PAY_SET", "扫描顾客支付条码");
		server.db.getJSONObject("store").put("payinterflag", "0");
		openSales();
		ShadowGateway.amounts.clear();
		// 0.40 in cash leaves 4.60, whose product with 100 is just below 460 as a double
		OrderAccountActivity pay = checkout("6901003");
		press(pay, R.id.key0_btn, R.id.keypoint_btn, R.id.key4_btn, R.id.payment_btn, R.id.btn_wechat_pay);
		PayCodeActivity code = next(pay, PayCodeActivity.class);
		((TextView) code.findViewById(R.id.et_pay_code)).setText("284512345678901234");
		press(code, R.id.btn_pay_sure);
		waitForToast("支付失败,支付被拒绝");
		// The gateway must receive 460. Truncating 4.6 × 100 to an int would give 459.
		assertEquals("[460]", ShadowGateway.amounts.toString());
	}

	@Test
	public void leavingThePayCodeScreenStopsItsPolling() throws Exception {
		SharedPreferencesUtil.putString("PAY_SET", "扫描顾客支付条码");
		openSales();
		OrderAccountActivity pay = checkout("6901003");
		press(pay, R.id.btn_wechat_pay);
		ActivityController<PayCodeActivity> screen = Robolectric.buildActivity(PayCodeActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
		PayCodeActivity code = screen.get();
		((TextView) code.findViewById(R.id.et_pay_code)).setText("284512345678901234");
		// idle runs the screen's setup work before the payment starts.
		shadowOf(getMainLooper()).idle();
		// the gateway takes the order (its answer waits as message AFTER_PAY), then the customer doesn't pay: the screen polls
		LePos.paid = true;
		press(code, R.id.btn_pay_sure);
		Handler answers = ReflectionHelpers.getField(code, "handler");
		// Polls in real time for up to 500 × 10 ms = 5 s until the worker queues message 10. paid
		// is turned off only then, so the order is accepted but the polls answer unpaid.
		for (int i = 0; i < 500 && !answers.hasMessages(10); i++) {
			Thread.sleep(10);
		}
		LePos.paid = false;
		shadowOf(getMainLooper()).idle();
		// The dialog's view tree shows 支付中 while polling.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付中"));
		press(code, R.id.btn_pay_cancel);
		screen.pause().stop().destroy();
		// a payment made after the cashier left is not reported to the closed screen
		LePos.paid = true;
		Thread.sleep(2000);
		shadowOf(getMainLooper()).idle();
		assertEquals(999, shadowOf(code).getResultCode());
	}

	/** Without the hardware scanner (MACH_TYPE not 4) the pay-code screen's scan key starts no scan; back closes it. */
	@Test
	public void payCodeScanKeyNeedsTheScannerAndBackCloses() throws Exception {
		SharedPreferencesUtil.putString("PAY_SET", "扫描顾客支付条码");
		openSales();
		OrderAccountActivity pay = checkout("6901003");
		press(pay, R.id.btn_wechat_pay);
		PayCodeActivity code = next(pay, PayCodeActivity.class);
		// A down event for key code 223, followed by 300 ms of real time for any started work to
		// run. The get-code button stays enabled.
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 223));
		Thread.sleep(300);
		assertTrue(code.findViewById(R.id.btn_get_code).isEnabled());
		// The back key goes through BusinessActivityTest's helper, and the screen finishes.
		BusinessActivityTest.backKey(code);
		assertTrue(code.isFinishing());
	}

	/** 150 typed as an amount, then rate mode chosen: the whole-bill rate above 100 is refused, the amount due stays. */
	@Test
	public void wholeBillRateAboveHundredIsRefused() throws Exception {
		// 2.00 + 5.00 gives the 7.00 that must stay due after the refusal, with the dialog left
		// open.
		openSales();
		OrderAccountActivity pay = checkout("6901001", "6901003");
		press(pay, R.id.sale_btn);
		Dialog off = ShadowDialog.getLatestDialog();
		((TextView) off.findViewById(R.id.input_et)).setText("150");
		off.findViewById(R.id.salerate_btn).performClick();
		off.findViewById(R.id.sure_btn).performClick();
		assertEquals("折扣金额不能大于原金额!", toast());
		assertTrue(off.isShowing());
		assertEquals("7.00", shown(pay, R.id.money_need_tv));
	}
}
