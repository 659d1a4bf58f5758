/*
 * Drives the replenishment screens under Robolectric against the shop server that ShopTestSupport
 * starts. Setup logs in as the cashier and saves the server's categories and goods locally. open
 * can then go from the home tile to AddGoodsActivity and wait for its grid. Helpers read the grid,
 * bill and total as text and tap views by their text, including calendar days through pickDate.
 * The tests cover building and uploading an order at import or distribution price, keeping the
 * bill when the upload fails, listing records by date with an order's lines, and refusing a
 * malformed quantity.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.bean.Category;
import com.telrevia.bean.Goods;
import com.telrevia.db.CategoryDB;
import com.telrevia.db.GoodsDB;
import com.telrevia.utils.KCalendar;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replenishment: the order screen, its upload, the records by date and an order's lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // the till's screen: the whole goods grid and bill on view
public class AddGoodsActivityTest extends ShopTestSupport {
	/**
	 * Built in setup and used by open as the screen that starts AddGoodsActivity.
	 */
	HomePageActivity home;

	@Before
	public void loginAndSyncGoods() throws Exception {
		// The returned login screen is not needed; the login leaves the session stored for the
		// screens opened after it.
		loginAsCashier();
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The local goods and categories, saved as SynService saves what it downloads.
		ArrayList<Category> categories = new ArrayList<Category>();
		for (Object o : server.db.getJSONArray("categories")) {
			categories.add(JSON.toJavaObject((JSONObject) o, Category.class));
		}
		// Reads from server.db so the local goods match what the server later receives in orders.
		new CategoryDB(home).saveCategory(categories);
		ArrayList<Goods> goods = new ArrayList<Goods>();
		for (Object o : server.db.getJSONArray("goods")) {
			goods.add(JSON.toJavaObject((JSONObject) o, Goods.class));
		}
		new GoodsDB(home).saveGoods(goods, "2024-01-01 00:00:00");
	}

	AddGoodsActivity open() throws Exception {
		home.findViewById(R.id.iv_addgoods).performClick();
		final AddGoodsActivity screen = next(home, AddGoodsActivity.class);
		// The grid fills in the background, so the test waits for a known goods name before using
		// the screen.
		waitFor(() -> grid(screen).contains("洗衣粉"));
		return screen;
	}

	static String grid(Activity screen) {
		// Idling the main looper first lets posted adapter updates reach the views before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return texts(screen.findViewById(R.id.gv_goods_details));
	}

	static String bill(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		// Newlines become spaces so a bill compares as one string, e.g. "1. 薯片 4.00 2.0 8.0 ".
		return texts(screen.findViewById(R.id.lv_business_order)).replace('\n', ' ');
	}

	static String total(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_total)).getText().toString();
	}

	/** Taps a goods item in the grid (or a line in the bill, or a day in the calendar) by its text. */
	static void tap(View in, String text) {
		// Idling before the search makes pending updates visible; idling after the click applies
		// what the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		View found = find(in, text);
		if (found == null) {
			throw new AssertionError(text + " not shown in " + texts(in));
		}
		found.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clickable view holding a visible text (in the calendar, a day of the month shown). */
	static View find(View view, String text) {
		// A day cell sits in a row layout inside KCalendar, so its grandparent is the calendar.
		// Only black (current-month) cells match there, so "1" never hits a gray day from a
		// neighboring month.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& (!(view.getParent().getParent() instanceof KCalendar) || ((TextView) view).getCurrentTextColor() == Color.BLACK)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					// When the matching view is not clickable but its parent is, the parent is
					// returned instead, e.g. a grid item's layout holding the name; this repeats
					// at each level on the way up.
					return found.isClickable() || !group.isClickable() ? found : group;
				}
			}
		}
		return null;
	}

	void search(AddGoodsActivity screen, String text) {
		((TextView) screen.findViewById(R.id.et_addgoods_search)).setText(text);
		// Advancing the looper clock by 700 ms lets delayed work posted after the text change run
		// before the grid is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	@Test
	public void buildsAndUploadsAnOrderAtImportPrice() throws Exception {
		AddGoodsActivity screen = open();
		screen.findViewById(R.id.btn_addgoods).performClick();
		// Uploading an empty bill is refused with a toast before anything is tapped.
		assertEquals("进货订单为空", toast());

		tap(screen.findViewById(R.id.category_container), "零食");
		// Waits until the category filter has dropped a drinks item from the grid.
		waitFor(() -> !grid(screen).contains("矿泉水"));
		assertEquals("薯片\n6901004\n进价\n￥4.0/袋\n饼干\n6901005\n进价\n￥5.0/盒\n散装糖果\n6901006\n进价\n￥18.0/kg\n", grid(screen));
		tap(screen.findViewById(R.id.gv_goods_details), "薯片");
		// A second tap on the same goods raises its quantity to 2.0 instead of adding a line, as
		// the bill check below shows.
		tap(screen.findViewById(R.id.gv_goods_details), "薯片");
		// A barcode prefix narrows the grid to the two goods whose codes start with 6902.
		search(screen, "6902");
		assertEquals("纸巾\n6902001\n进价\n￥8.0/提\n洗衣粉\n6902003\n进价\n￥12.0/袋\n", grid(screen));
		search(screen, "KQS");
		tap(screen.findViewById(R.id.gv_goods_details), "矿泉水");
		screen.findViewById(R.id.btn_addgoods_scan).performClick();
		// The scan screen's result carries barcode 6901005, which adds 饼干 as the third line.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "6901005"));
		assertEquals("1. 薯片 4.00 2.0 8.0 2. 矿泉水 1.00 1.0 1.0 3. 饼干 5.00 1.0 5.0 ", bill(screen));
		// 8.0 + 1.0 + 5.0 = 14.0.
		assertEquals("14.0", total(screen));

		// The delete removes 饼干, as the next bill check shows; the tap then selects 矿泉水 for the
		// quantity dialog.
		screen.findViewById(R.id.btn_addgoods_del).performClick();
		tap(screen.findViewById(R.id.lv_business_order), "矿泉水");
		screen.findViewById(R.id.btn_addgoods_num).performClick();
		Dialog number = ShadowDialog.getLatestDialog();
		((TextView) number.findViewById(R.id.et_number)).setText("3");
		number.findViewById(R.id.btn_addgoods_sure).performClick();
		assertEquals("1. 薯片 4.00 2.0 8.0 2. 矿泉水 1.00 3.0 3.0 ", bill(screen));
		// 8.0 + 3 × 1.0 = 11.0.
		assertEquals("11.0", total(screen));

		screen.findViewById(R.id.btn_addgoods).performClick();
		waitForToast("进货申请提交成功");
		// A successful upload empties the bill and resets the total.
		assertEquals("", bill(screen));
		assertEquals("0.0", total(screen));
		JSONObject order = server.db.getJSONArray("orders").getJSONObject(0);
		assertEquals("101", order.getString("storeid"));
		assertEquals("7", order.getString("operid"));
		assertEquals("11.00", order.getString("appMoney"));
		StringBuilder lines = new StringBuilder();
		for (Object o : order.getJSONArray("lines")) {
			JSONObject line = (JSONObject) o;
			lines.append(line.get("productid") + "x" + line.getDouble("sl") + "@" + line.getDouble("price") + " ");
		}
		// Each uploaded line holds the product id, quantity and import price, in bill order; the
		// deleted 饼干 is absent.
		assertEquals("1004x2.0@4.0 1001x3.0@1.0 ", lines.toString());
	}

	@Test
	public void distributionPriceForPriceTypeOneAndTheBillIsKeptWhenTheUploadFails() throws Exception {
		// PRICETYPE "1" makes the grid and bill use the distribution price, e.g. 矿泉水 at 1.2
		// instead of 1.0.
		SharedPreferencesUtil.putString("PRICETYPE", "1");
		AddGoodsActivity screen = open();
		assertTrue(grid(screen).startsWith("矿泉水\n6901001\n配送\n￥1.2/瓶\n"));
		tap(screen.findViewById(R.id.gv_goods_details), "矿泉水");
		tap(screen.findViewById(R.id.gv_goods_details), "薯片");
		assertEquals("1. 矿泉水 1.20 1.0 1.2 2. 薯片 4.80 1.0 4.8 ", bill(screen));
		assertEquals("6.0", total(screen));

		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the proxy connection fail, so the upload errors out while the bill stays;
		// restoring the port lets the retry succeed.
		System.setProperty("http.proxyPort", "1");
		screen.findViewById(R.id.btn_addgoods).performClick();
		waitForToast("请求异常,请检查网络!");
		assertEquals("1. 矿泉水 1.20 1.0 1.2 2. 薯片 4.80 1.0 4.8 ", bill(screen));
		System.setProperty("http.proxyPort", port);
		screen.findViewById(R.id.btn_addgoods).performClick();
		waitForToast("进货申请提交成功");
		JSONObject order = server.db.getJSONArray("orders").getJSONObject(0);
		assertEquals("6.00", order.getString("appMoney"));
		// The second line is 薯片 at its distribution price, 4.8.
		assertEquals(4.8, order.getJSONArray("lines").getJSONObject(1).getDoubleValue("price"), 0);
	}

	/** Opens the date popup of a field, moves months (-1 back, 1 on), taps a day if given, and confirms. */
	static String pickDate(Activity records, int field, int months, String day) {
		records.findViewById(field).performClick();
		View popup = shadowOf(records.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < Math.abs(months); i++) {
			popup.findViewById(months < 0 ? R.id.popupwindow_calendar_last_month : R.id.popupwindow_calendar_next_month).performClick();
		}
		// The month label is read after moving months and before a day is tapped.
		String month = ((TextView) popup.findViewById(R.id.popupwindow_calendar_month)).getText().toString();
		if (day != null) {
			// find matches only black day cells, so the tapped number is a day of the month shown.
			tap(popup.findViewById(R.id.popupwindow_calendar), day);
		}
		popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		return month;
	}

	@Test
	public void listsTheOrdersOfADateRangeAndShowsAnOrdersLines() throws Exception {
		AddGoodsActivity screen = open();
		tap(screen.findViewById(R.id.gv_goods_details), "矿泉水");
		tap(screen.findViewById(R.id.gv_goods_details), "可乐");
		tap(screen.findViewById(R.id.gv_goods_details), "可乐");
		screen.findViewById(R.id.btn_addgoods).performClick();
		waitForToast("进货申请提交成功");

		screen.findViewById(R.id.btn_addgoods_record).performClick();
		AddGoodsRecordsActivity records = next(screen, AddGoodsRecordsActivity.class);
		records.findViewById(R.id.btn_addgoods_query).performClick();
		assertEquals("请输入开始时间", toast());
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// The expected label is one month back from today, matching the single "last month" tap.
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(lastMonth.get(Calendar.YEAR) + "年" + (lastMonth.get(Calendar.MONTH) + 1) + "月",
				pickDate(records, R.id.tv_addgoods_starttime, -1, "1"));
		// %tF formats the date as yyyy-MM-dd.
		String first = String.format("%tF", lastMonth);
		// The start field gets 00:00:00 appended; the end field gets 23:59:59.
		assertEquals(first + " 00:00:00", ((TextView) records.findViewById(R.id.tv_addgoods_starttime)).getText().toString());
		records.findViewById(R.id.btn_addgoods_query).performClick();
		assertEquals("请输入结束时间", toast());
		// Confirming without a move or a tap keeps the day picked before. The range is then that
		// single day, which holds no orders.
		pickDate(records, R.id.tv_addgoods_endtime, 0, null);
		assertEquals(first + " 23:59:59", ((TextView) records.findViewById(R.id.tv_addgoods_endtime)).getText().toString());
		records.findViewById(R.id.btn_addgoods_query).performClick();
		waitForToast("无进货的相关记录");

		String today = com.telrevia.utils.DateUtils.getTimeStamp("yyyy-MM-dd");
		// One month on from the previous month is the current month, where today's day number is
		// tapped.
		pickDate(records, R.id.tv_addgoods_endtime, 1, String.valueOf(Integer.parseInt(today.substring(8))));
		assertEquals(today + " 23:59:59", ((TextView) records.findViewById(R.id.tv_addgoods_endtime)).getText().toString());
		records.findViewById(R.id.btn_addgoods_query).performClick();
		AdapterView<?> list = records.findViewById(R.id.lv_goodsrecords);
		// The record row starts with its index, status, amount 5.00 (1 × 1.0 + 2 × 2.0) and
		// today's date.
		waitFor(() -> texts(list).startsWith("1.\n单据已录入\n5.00\n" + today + " "));

		list.performItemClick(list.getChildAt(0), 0, 0);
		AddGoodsDetailsActivity details = next(records, AddGoodsDetailsActivity.class);
		// Each detail line shows name, quantity, price and amount, e.g. 可乐 2.0 × 2.0 = 4.0.
		waitFor(() -> texts(details.findViewById(R.id.lv_details)).equals("1.\n矿泉水\n1.0\n1.0\n1.0\n2.\n可乐\n2.0\n2.0\n4.0\n"));
	}

	/** A lone decimal point as the quantity gets the dialog's toast, and the line keeps its quantity. */
	@Test
	public void malformedQuantityIsRefusedWithTheDialogsToast() throws Exception {
		AddGoodsActivity screen = open();
		tap(screen.findViewById(R.id.gv_goods_details), "矿泉水");
		tap(screen.findViewById(R.id.lv_business_order), "矿泉水");
		screen.findViewById(R.id.btn_addgoods_num).performClick();
		Dialog number = ShadowDialog.getLatestDialog();
		((TextView) number.findViewById(R.id.et_number)).setText(".");
		number.findViewById(R.id.btn_addgoods_sure).performClick();
		assertEquals("请输入商品数量", toast());
		// The dialog stays open so the number can be corrected.
		assertTrue(number.isShowing());
		assertEquals("1. 矿泉水 1.00 1.0 1.0 ", bill(screen));
	}
}
