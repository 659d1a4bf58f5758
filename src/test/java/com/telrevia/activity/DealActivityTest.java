/*
 * Robolectric tests of the transaction lookup screen: listing the day's orders, searching by bill
 * number, showing an order's lines, and returning a whole order. The static sale helper records a
 * sale in the local database and uploads it, and CashCheckActivityTest also uses it. Each test
 * then checks the negated return rows saved locally and the matching sale records in server.db,
 * where the return note and the order ids link the two. Further tests cover the refund code asked
 * for mobile payments, a payment split between two methods, a refund to a member card, and
 * refusals by role or when no order is chosen.
 */
package com.telrevia.activity;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.PayDetail;
import com.telrevia.bean.Payment;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.PaymentPayDB;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.dialog.TipsDialog;
import com.telrevia.service.SynService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealActivityTest extends ShopTestSupport {

	/**
	 * A sale made earlier in the program: saved as OrderAccountActivity.paymentSuccess saves it, then uploaded as
	 * LakalaApplication.uploadSellRecord does. lines: goods code, count, ...; answers the bill number.
	 */
	static String sale(ShopServer server, int paytype, double tender, Object... lines) {
		LakalaApplication app = LakalaApplication.getInstance();
		List<PaymentDetail> details = new ArrayList<PaymentDetail>();
		double total = 0;
		// lines holds pairs of goods code and count; for example, ("6901001", 2, "6901003", 1)
		// gives 2 × 2.00 + 1 × 5.00 = 9.00.
		for (int i = 0; i < lines.length; i += 2) {
			JSONObject goods = null;
			for (Object o : server.db.getJSONArray("goods")) {
				// The scan keeps the last goods with a matching code; an unknown code leaves goods
				// null and fails on the next line.
				goods = lines[i].equals(((JSONObject) o).getString("code")) ? (JSONObject) o : goods;
			}
			PaymentDetail detail = new PaymentDetail();
			detail.productid = goods.getIntValue("id");
			detail.goodsname = goods.getString("name");
			detail.shopcode = goods.getString("code");
			detail.price = goods.getDoubleValue("sellprice");
			detail.count = ((Number) lines[i + 1]).doubleValue();
			detail.total = detail.price * detail.count;
			detail.SalesType = 1;
			total += detail.total;
			details.add(detail);
		}
		Payment payment = new Payment();
		// The current cashier is stored both as the user and as the cashier.
		payment.userid = payment.cashier = Integer.parseInt(app.getCashier());
		payment.storeId = Integer.parseInt(LakalaApplication.getStoreid());
		payment.note = app.getNextBillno();
		payment.paytype = paytype;
		payment.paymethod = 1;
		payment.total = total;
		payment.getmoney = paytype == 1 ? tender : 0;
		// Only a cash sale (pay type 1) records a tendered amount and change, tender − total; with
		// 20 against 9.00 that is 11.00.
		payment.returnmoney = paytype == 1 ? tender - total : 0;
		// savePayment answers the new row id as a string; the detail and pay rows are linked to it
		// before they are saved.
		int id = Integer.parseInt(new PaymentDB(app).savePayment(payment));
		for (PaymentDetail detail : details) {
			detail.paymentid = id;
		}
		new PaymentDetailDB(app).savePaymentDetail(details);
		PayDetail pay = new PayDetail();
		pay.paymentid = id;
		pay.paymethod = paytype;
		pay.total = pay.finaltotal = new BigDecimal(total);
		// Pay types 3 and 4 get a trade number built from the bill number.
		pay.wx_trade = paytype == 3 || paytype == 4 ? "T" + payment.note : null;
		new PaymentPayDB(app).savePayDetail(pay);
		// Uploads at once, so the server holds the sale before the lookup screen opens.
		new SynService(app, LakalaApplication.getStoreid(), SynService.UPLOAD, null).uploadSellLog();
		return payment.note;
	}

	private DealActivity openLookup() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_deal).performClick();
		return next(home, DealActivity.class);
	}

	/** The rows of a list, laid out, as their visible texts. */
	private static List<String> rows(ListView list) {
		// Lays the rows out first, so that getChildCount counts them.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)).replace('\n', ' ').trim());
		}
		return rows;
	}

	private static JSONObject stored(ShopServer server, String note) {
		// Finds a sale in server.db by its bill number, or gives null.
		for (Object o : server.db.getJSONArray("sales")) {
			if (note.equals(((JSONObject) o).getString("note"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void listsSearchesShowsLinesAndReturnsAWholeOrder() throws Exception {
		loginAsCashier();
		String first = sale(server, 1, 20, "6901001", 2, "6901003", 1);
		String second = sale(server, 1, 5, "6901002", 1);
		final DealActivity deal = openLookup();
		final ListView orders = (ListView) deal.findViewById(R.id.lv_deal_orders);
		waitFor(() -> orders.getAdapter().getCount() == 2);
		String today = com.telrevia.utils.DateUtils.getTimeStamp("yyyy-MM-dd");
		// The newest order comes first, its row showing the bill number, the total, the date and a
		// time.
		assertTrue(rows(orders).get(0), rows(orders).get(0).matches(second + " 3\\.50 " + today + " \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(rows(orders).get(1).startsWith(first + " 9.00 "));

		((TextView) deal.findViewById(R.id.et_deal_query)).setText(first);
		deal.findViewById(R.id.btn_deal_search).performClick();
		waitFor(() -> orders.getAdapter().getCount() == 1);
		orders.getChildAt(0).performClick();
		// 矿泉水 2 × 2.00 = 4.00 and 橙汁 1 × 5.00.
		assertEquals("[矿泉水 2.00 4.00, 橙汁 1.00 5.00]", rows((ListView) deal.findViewById(R.id.lv_deal_goods)).toString());

		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定当前订单退货？\n"));
		confirm.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[" + first + "]退货成功!"));
		Payment back = null;
		for (Payment p : new PaymentDB(deal).getAllPaymentWithLocal(LakalaApplication.getStoreid())) {
			// The return is the local payment whose relanote is the original bill number.
			back = first.equals(p.relanote) ? p : back;
		}
		// Saved as paymethod 2, with every amount negated: −9.00 overall, −2 on the first line's
		// count, and −5.00 on the second line's total.
		assertEquals(2, back.paymethod);
		assertEquals(-9.0, back.total, 0.001);
		List<PaymentDetail> lines = new PaymentDetailDB(deal).getAllPaymentDetail(String.valueOf(back.id));
		assertEquals(-2.0, lines.get(0).count, 0.001);
		assertEquals(-5.0, lines.get(1).total, 0.001);
		assertEquals(-9.0, new PaymentPayDB(deal).getAllPayDetail(String.valueOf(back.id)).get(0).total.doubleValue(), 0.001);
		// Waits until getAllPayment comes back empty before the server records are checked.
		waitFor(() -> new PaymentDB(deal).getAllPayment(LakalaApplication.getStoreid()).isEmpty());
		assertEquals(back.note, stored(server, first).getString("returnnote"));
		// Each side points to the other: the original gets the return's bill number, and the
		// return gets the original's server id.
		assertEquals(stored(server, first).get("serverid"), stored(server, back.note).get("returnorderid"));

		ShadowDialog.getLatestDialog().cancel();
		// Closing the tips dialog refreshes the list, and only the order not returned is left.
		waitFor(() -> orders.getAdapter().getCount() == 1 && rows(orders).get(0).startsWith(second));
	}

	@Test
	public void aMobilePayReturnAsksForTheRefundCode() throws Exception {
		loginAsCashier();
		String note = sale(server, 4, 0, "6901002", 2);
		DealActivity deal = openLookup();
		final ListView orders = (ListView) deal.findViewById(R.id.lv_deal_orders);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		orders.getChildAt(0).performClick();
		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
		String shown = texts(confirm.getWindow().getDecorView());
		assertTrue(shown.contains("移动支付的款项将退回客人"));
		// Pulls the four digits after the refund code label out of the dialog's text.
		String code = shown.replaceAll("(?s).*退款码：(\\d{4}).*", "$1");
		((TextView) confirm.findViewById(R.id.et_number)).setText("x" + code);
		confirm.findViewById(R.id.btn_sure).performClick();
		waitForToast("退款码不正确");
		assertNull(stored(server, note).get("returnnote"));
		((TextView) confirm.findViewById(R.id.et_number)).setText(code);
		confirm.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		assertTrue(stored(server, note).containsKey("returnnote"));
		// the gateway refuses the refund: the cashier is told
		waitForToast("移动支付退款失败，款项未退回客人");
	}

	@Test
	@Config(instrumentedPackages = "com.lakala.shouqian", shadows = OrderAccountActivityTest.ShadowGateway.class)
	public void aMixedPaymentIsReturnedByEachMethodsShare() throws Exception {
		server.db.getJSONObject("store").put("payinterflag", "0");
		loginAsCashier();
		// Clears the amounts the gateway shadow collected in earlier tests.
		OrderAccountActivityTest.ShadowGateway.amounts.clear();
		String note = sale(server, 4, 0, "6901002", 2);
		// the 7.00 was paid 4.00 by WeChat Pay and 3.00 in cash
		JSONArray pays = stored(server, note).getJSONArray("paydetail");
		// The stored 7.00 mobile payment is cut to 4.00, and a 3.00 cash share is added in the
		// next line.
		pays.getJSONObject(0).fluentPut("total", 4).put("finaltotal", 4);
		pays.add(new JSONObject().fluentPut("paymethod", 1).fluentPut("total", 3).fluentPut("finaltotal", 3));
		DealActivity deal = openLookup();
		final ListView orders = (ListView) deal.findViewById(R.id.lv_deal_orders);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		orders.getChildAt(0).performClick();
		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
		((TextView) confirm.findViewById(R.id.et_number)).setText(texts(confirm.getWindow().getDecorView()).replaceAll("(?s).*退款码：(\\d{4}).*", "$1"));
		confirm.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		Payment back = null;
		for (Payment p : new PaymentDB(deal).getAllPaymentWithLocal(LakalaApplication.getStoreid())) {
			back = note.equals(p.relanote) ? p : back;
		}
		List<PayDetail> rows = new PaymentPayDB(deal).getAllPayDetail(String.valueOf(back.id));
		// Each method's share is saved negated as its own pay row.
		assertEquals(-4.0, rows.get(0).total.doubleValue(), 0.001);
		assertEquals(-3.0, rows.get(1).total.doubleValue(), 0.001);
		// only the WeChat share is asked back, in cents
		waitForToast("移动支付退款失败，款项未退回客人");
		// Only the mobile share goes to the gateway, in cents: 4.00 becomes 400.
		assertEquals("[400]", OrderAccountActivityTest.ShadowGateway.amounts.toString());
	}

	@Test
	public void aMemberOrderIsRefundedToTheCardFirst() throws Exception {
		loginAsCashier();
		String note = sale(server, 10, 0, "6901002", 2);
		// Links the uploaded sale to a member, so the return refunds that member's card.
		stored(server, note).put("memberId", 31);
		stored(server, note).put("membercode", "M0001");
		DealActivity deal = openLookup();
		final ListView orders = (ListView) deal.findViewById(R.id.lv_deal_orders);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		orders.getChildAt(0).performClick();
		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		// The card balance goes from 500.0 to 500 + 2 × 3.50 = 507.
		assertEquals(507.0, server.db.getJSONArray("members").getJSONObject(0).getDoubleValue("nowmoney"), 0.001);
		assertTrue(stored(server, note).containsKey("returnnote"));
	}

	@Test
	public void aReturnNeedsTheRoleAndAChosenOrder() throws Exception {
		login("13800000002", "654321");
		DealActivity deal = openLookup();
		// This account has no sales, so the list is empty.
		waitForToast("没有找到交易记录");
		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		waitForToast("你没有按单退货的权限");
		loginAsCashier();
		// After logging in as the cashier the same screen is reused, and with no order chosen the
		// return has no lines to load.
		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		waitForToast("获取单据明细失败，不能操作");
	}
}
