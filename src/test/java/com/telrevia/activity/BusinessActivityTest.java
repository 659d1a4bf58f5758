/*
 * Robolectric tests of the sales screen. Each test edits the data in server.db where needed, logs
 * in and opens the screen from the home page. It then drives the screen with taps, dialogs, scan
 * results and key events, and reads back the goods grid, the bill list and the total as plain
 * text. The field a holds the screen last opened, and every instance helper reads views through
 * it, so open must run before them. The @After hook clears the promotion plans the application
 * holds statically, so plans synced in one test cannot price goods in the next.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.Employee;
import com.telrevia.bean.Goods;
import com.telrevia.bean.MemberInfo;
import com.telrevia.dialog.AddGoodsNumberDialog;
import com.telrevia.dialog.AddGoodsPriceDialog;
import com.telrevia.dialog.CashierDialog;
import com.telrevia.dialog.HangBillDialog;
import com.telrevia.dialog.SaleOffDialog;
import com.telrevia.dialog.SetEmployeeDialog;
import com.telrevia.dialog.SetMemberDialog;
import com.telrevia.utils.SharedPreferencesUtil;
import com.renrario.obm.OBM;
import com.karics.library.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest extends ShopTestSupport {
	/**
	 * Set by open and replaced when a test reopens the screen under another login, so helpers
	 * always act on the newest screen.
	 */
	BusinessActivity a;
	/**
	 * Logs in and opens the sales screen from its home tile. Background tasks then run at once, the sync the screen
	 * starts on opening among them, so the screen shows the stand-in's goods.
	 */
	BusinessActivity open(String mobile, String password) throws Exception {
		login(mobile, password);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		home.findViewById(R.id.iv_business).performClick();
		// Assigns the field as well as returning the screen, so tests can ignore the return value.
		return a = next(home, BusinessActivity.class);
	}

	@After
	public void dropPlans() {
		// The plan list is static on the application and outlives the test's screens; without this
		// reset a later test could see promotion prices it never synced.
		LakalaApplication.setPromotionPlanList(null);
	}

	BusinessActivity open() throws Exception {
		// The default login, whose role allows discounts and gifts; the second account used in the
		// refusal tests does not.
		return open("13800000001", "123456");
	}

	static View cell(AdapterView<?> list, int position) {
		// Builds a fresh row view from the adapter with no recycled view, so rows exist even when
		// the list was never laid out; clicks on it reach whatever listeners the adapter sets in
		// getView.
		return list.getAdapter().getView(position, null, list);
	}

	static void idle() {
		// Runs every task queued on the main looper, so dialogs, toasts and list refreshes posted
		// by a click are done before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/**
	 * Does not idle; the click that follows runs any posted work.
	 */
	static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** The goods names in the grid. */
	String grid() {
		GridView grid = a.findViewById(R.id.gv_goods_details);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Names are joined with a space and trimmed at the end, so an empty grid gives "".
			names.append(((Goods) grid.getAdapter().getItem(i)).name).append(' ');
		}
		return names.toString().trim();
	}

	/** Taps the goods in the grid. */
	void tap(String name) {
		GridView grid = a.findViewById(R.id.gv_goods_details);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Goods) grid.getAdapter().getItem(i)).name.equals(name)) {
				// Clicks the inner ll_container rather than the grid item, because that inner view
				// carries the listener that adds the goods to the bill.
				cell(grid, i).findViewById(R.id.ll_container).performClick();
				idle();
				return;
			}
		}
		// Failing loudly here means a sync that lost a goods row shows up as a clear error, not as
		// a wrong bill.
		throw new AssertionError(name + " not in the grid");
	}

	ListView billList() {
		return a.findViewById(R.id.lv_business_order);
	}

	/** The bill's lines as shown, one per line: number, name, tag, price, -, quantity, +, line total. */
	String bill() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < billList().getAdapter().getCount(); i++) {
			// Each row's texts have their inner newlines turned into spaces, and every row ends
			// with "\n", so an empty bill gives "" and one row reads like "1. 矿泉水 2.00 - 2.00 +
			// 4.00\n".
			out.append(texts(cell(billList(), i)).trim().replace('\n', ' ')).append('\n');
		}
		return out.toString();
	}

	View line(int i) {
		return cell(billList(), i);
	}

	String total() {
		// The raw text as the screen formats it, which has one decimal place here (for example
		// "12.0"), unlike the line prices.
		return ((TextView) a.findViewById(R.id.tv_business_total)).getText().toString();
	}

	String shown(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void setMember(String code) throws Exception {
		click(R.id.tv_setmember);
		SetMemberDialog dialog = (SetMemberDialog) ShadowDialog.getLatestDialog();
		type(dialog, R.id.et_querymemberinfo, code);
		click(dialog, R.id.btn_querymemberinfo);
		// The member lookup finishes later, so the test polls until the dialog shows the typed
		// code; pressing set before that could set no member.
		waitFor(() -> code.equals(((TextView) dialog.findViewById(R.id.tv_membercode)).getText().toString()));
		click(dialog, R.id.btn_setmember);
	}

	JSONObject row(String table, String key, Object value) {
		for (Object o : server.db.getJSONArray(table)) {
			// Both sides go through String.valueOf, so an int key such as 1007 matches whether the
			// stored value is a number or a string; the first match wins, and null means no match.
			if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
				// The returned object is the live entry in server.db, so a put on it changes what
				// the server answers afterwards.
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void goodsGridCategoriesAndAllGoods() throws Exception {
		open();
		// All eight goods, in the order the server lists them.
		assertEquals("矿泉水 可乐 橙汁 薯片 饼干 散装糖果 纸巾 牙膏", grid());
		assertEquals("食品\n饮料\n零食\n日用品\n", texts(a.findViewById(R.id.category_container)));
		// The third category button (index 2), whose grid loads later, which is why the checks
		// below poll.
		View snacks = ((android.view.ViewGroup) a.findViewById(R.id.category_container)).getChildAt(2).findViewById(R.id.btn_category_item);
		snacks.performClick();
		waitFor(() -> grid().equals("薯片 饼干 散装糖果"));
		click(R.id.btn_allgoods);
		waitFor(() -> grid().equals("矿泉水 可乐 橙汁 薯片 饼干 散装糖果 纸巾 牙膏"));
	}

	@Test
	public void searchByCodeHelpCodeOrName() throws Exception {
		open();
		// One search each by a code prefix (two goods share "6902"), by a letter code, and by part
		// of a name.
		String[][] searches = { { "6902", "纸巾 牙膏" }, { "kl", "可乐" }, { "饼", "饼干" } };
		for (String[] search : searches) {
			((TextView) a.findViewById(R.id.et_business_search)).setText(search[0]);
			// Advances the main looper clock by 700 ms, so a search posted with a delay by the
			// text change runs before the grid is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			assertEquals(search[1], grid());
		}
	}

	@Test
	public void tapAddsAfterTheStockCheckAndMergesRepeats() throws Exception {
		open();
		tap("矿泉水");
		tap("饼干");
		tap("矿泉水");
		// The second tap of 矿泉水 raises the first line to quantity 2 instead of adding a line; the
		// total is 2 × 2.00 + 8.00 = 12.0.
		assertEquals("1. 矿泉水 2.00 - 2.00 + 4.00\n2. 饼干 8.00 - 1.00 + 8.00\n", bill());
		assertEquals("12.0", total());
	}

	@Test
	public void outOfStockGoodsAreRefusedWithNegativeStockOper3() throws Exception {
		// SaleParam entry 0 gets the value "3", which the test name ties to refusing goods with
		// negative stock.
		server.db.getJSONObject("store").getJSONArray("SaleParam").getJSONObject(0).put("keyvalue", "3");
		// A recorded sale of 20 of code 6901003 (橙汁), which counts against that goods' stock and
		// sets up the refusal checked below.
		JSONObject sale = JSON.parseObject("{relaList:[{shopcode:'6901003',count:20}]}");
		server.db.put("sales", new com.alibaba.fastjson.JSONArray());
		server.db.getJSONArray("sales").add(sale);
		open();
		tap("饼干");
		tap("橙汁");
		// Only the latest dialog is read; neither 饼干 nor 橙汁 reaches the bill, as the bill check
		// below shows.
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("该商品现在处于负库存状态,不允许出库！", shadowOf(refusal).getMessage().toString());
		tap("薯片");
		assertEquals("1. 薯片 6.50 - 1.00 + 6.50\n", bill());
	}

	@Test
	public void scanResultAddsTheGoods() throws Exception {
		open();
		click(R.id.iv_scan);
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Delivers the scanner's answer as the result of the started scan, and the screen adds the
		// goods with that code, here 纸巾 at 12.00.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6902001"));
		idle();
		assertEquals("1. 纸巾 12.00 - 1.00 + 12.00\n", bill());
	}

	/** Presses the hardware scan key and lets the scanner send the code down its port, the file the port shadow opens. */
	static void hardwareScan(Activity screen, View button, String code) throws Exception {
		// Waits until the screen's obm field has an input stream; a key press before the port
		// opens would have nothing to read.
		waitFor(() -> ((OBM) ReflectionHelpers.getField(screen, "obm")).is != null);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 223));
		Thread.sleep(300); // the scan drains the port before it reads
		// Appends the code to the ttyHSL2 file, which is what the port shadow reads as scanner
		// input.
		Files.write(new File(ReceiptPrintingTest.ports, "ttyHSL2").toPath(), code.getBytes(), StandardOpenOption.APPEND);
		// The scan counts as finished once the scan button is enabled again.
		waitFor(button::isEnabled);
	}

	/** The OBM terminal's ports for ReceiptPrintingTest.ShadowObmPort, with MACH_TYPE 4. */
	static void obmTerminal() throws Exception {
		// A new temporary directory on every call keeps bytes written in an earlier test out of
		// this one; the static ports field is what ReceiptPrintingTest's shadow reads, so this
		// must run before open.
		ReceiptPrintingTest.ports = Files.createTempDirectory("obm").toFile();
		new File(ReceiptPrintingTest.ports, "ttyHSL1").createNewFile();
		new File(ReceiptPrintingTest.ports, "ttyHSL2").createNewFile();
		SharedPreferencesUtil.putString("MACH_TYPE", "4");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // its beep
	}

	@Test
	@Config(shadows = ReceiptPrintingTest.ShadowObmPort.class)
	public void twoHardwareScansInARowSearchTheSecondCodeAndBackCloses() throws Exception {
		obmTerminal();
		open();
		hardwareScan(a, a.findViewById(R.id.iv_scan), "6901001");
		hardwareScan(a, a.findViewById(R.id.iv_scan), "6902001");
		// The second code replaces the first in the search field instead of being appended to it.
		assertEquals("6902001", shown(R.id.et_business_search));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("纸巾", grid());
		backKey(a);
		assertTrue(a.isFinishing());
	}

	static void backKey(Activity screen) {
		// Sends both the down and the up event, so a handler on either one sees the back press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Without the hardware scanner (MACH_TYPE not 4) the scan key starts no scan; back closes the screen. */
	@Test
	public void scanKeyNeedsTheScannerAndBackClosesTheScreen() throws Exception {
		open();
		// The same key code that hardwareScan uses, here sent with MACH_TYPE left at its default.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 223));
		Thread.sleep(300);
		// The button stays enabled, so no scan was started.
		assertTrue(a.findViewById(R.id.iv_scan).isEnabled());
		assertNull(shadowOf(a).getNextStartedActivity()); // no CrashActivity
		backKey(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void plusMinusAndTheQuantityDialog() throws Exception {
		open();
		tap("矿泉水");
		tap("薯片");
		// Two presses take 矿泉水 from 1 to 3, while one minus on 薯片 at quantity 1 removes that line
		// entirely instead of leaving 0, as the bill check shows.
		line(0).findViewById(R.id.btnIncrease).performClick();
		line(0).findViewById(R.id.btnIncrease).performClick();
		line(1).findViewById(R.id.btnDecrease).performClick();
		assertEquals("1. 矿泉水 2.00 - 3.00 + 6.00\n", bill());
		click(R.id.btn_change_num);
		Dialog number = ShadowDialog.getLatestDialog();
		assertTrue(number instanceof AddGoodsNumberDialog);
		// A fractional quantity is accepted: 2.5 × 2.00 = 5.00 becomes both the line total and the
		// bill total.
		type(number, R.id.et_number, "2.5");
		click(number, R.id.btn_addgoods_sure);
		assertEquals("1. 矿泉水 2.00 - 2.50 + 5.00\n", bill());
		assertEquals("5.0", total());
	}

	@Test
	public void openPriceOnlyForValuationType4() throws Exception {
		open();
		tap("散装糖果");
		click(R.id.btn_change_price);
		Dialog price = ShadowDialog.getLatestDialog();
		assertTrue(price instanceof AddGoodsPriceDialog);
		// Replaces the goods' 30.00 price with 26.80 for this line only.
		type(price, R.id.et_number, "26.8");
		click(price, R.id.btn_addgoods_sure);
		assertEquals("1. 散装糖果 26.80 - 1.00 + 26.80\n", bill());
		tap("矿泉水");
		click(R.id.btn_change_price);
		// A fixed-price goods is refused, and the toast names the open-price rule.
		assertEquals("只有不定价商品才能改价", toast());
	}

	/** Draws the bill (which aims the discount button at the selected line) and opens the discount. */
	Dialog discount(String input) {
		bill();
		click(R.id.business_discount);
		Dialog discount = ShadowDialog.getLatestDialog();
		// A leading "%" switches the dialog to rate mode before typing, and the sign is stripped,
		// so "%90" types "90".
		if (input.startsWith("%")) {
			click(discount, R.id.salerate_btn);
		}
		type(discount, R.id.input_et, input.replace("%", ""));
		click(discount, R.id.sure_btn);
		// Returned so callers can check that a refused discount leaves the dialog open.
		return discount;
	}

	@Test
	public void lineDiscountByAmountOrRate() throws Exception {
		open();
		tap("纸巾");
		tap("矿泉水");
		// Tapping a line's detail_panel selects that line, and the discount then applies to it.
		line(0).findViewById(R.id.detail_panel).performClick();
		assertTrue(discount("11") instanceof SaleOffDialog);
		line(1).findViewById(R.id.detail_panel).performClick();
		discount("%90");
		// An amount of 11 sets 纸巾 to 11.00; a rate of 90 sets 矿泉水 to 2.00 × 0.90 = 1.80; the total
		// is 11.00 + 1.80 = 12.8.
		assertEquals("1. 纸巾 折 11.00 - 1.00 + 11.00\n2. 矿泉水 折 1.80 - 1.00 + 1.80\n", bill());
		assertEquals("12.8", total());
	}

	/**
	 * The refusals: below the minimum price, above the price, below MIN_DISCOUNT by amount or rate; promotion goods
	 * with promotionPercent "N"; goods that can't change price; a cashier without role "1".
	 */
	@Test
	public void discountRefusals() throws Exception {
		// With a minimum discount of 95, an amount of 1.8 (1.8 / 2.00 = 90%) and a rate of 90 are
		// both too low for this cashier.
		server.db.getJSONObject("store").put("mindiscount", "95");
		// SaleParam entry 2 set to "N" gives the refusal for promotion goods checked after tapping
		// 可乐.
		server.db.getJSONObject("store").getJSONArray("SaleParam").getJSONObject(2).put("keyvalue", "N");
		// Goods row 1007 gets changeprice "0", which leads to the can't-discount refusal checked
		// after tapping 纸巾.
		row("goods", "id", 1007).put("changeprice", "0");
		open();
		tap("矿泉水");
		// "%70" gives 2.00 × 0.70 = 1.40, the same price as the first try, and gets the
		// minimum-price toast rather than the minimum-rate one.
		String[][] tries = { { "1.4", "商品价格不能小于最低价!" }, { "2.1", "商品价格不能大于销售价格!" },
				{ "1.8", "折扣价比最低折扣价低，当前收银员权限不够" }, { "%90", "折扣比率比最低折扣比率低，当前收银员权限不够" },
				{ "%70", "商品价格不能小于最低价!" } };
		for (String[] t : tries) {
			Dialog discount = discount(t[0]);
			// The input is the failure message, so a failing case names itself.
			assertEquals(t[0], t[1], toast());
			assertTrue(discount.isShowing());
			// Dismissed so that the next try opens and reads a new dialog.
			discount.dismiss();
		}
		assertEquals("1. 矿泉水 2.00 - 1.00 + 2.00\n", bill());
		tap("可乐");
		bill();
		click(R.id.business_discount);
		assertEquals("后台已经设置了促销商品不能打折", toast());
		tap("纸巾");
		bill();
		click(R.id.business_discount);
		assertEquals("当前商品不可以进行折扣！", toast());
		a.finish();
		// Reopening as the second account replaces the field a with a new screen.
		open("13800000002", "654321");
		tap("矿泉水");
		bill();
		click(R.id.business_discount);
		assertEquals("当前你没有改价权限！", toast());
	}

	@Test
	public void giftTogglesThePriceAndNeedsRole13() throws Exception {
		open();
		tap("薯片");
		tap("矿泉水");
		// The gift applies to the last line tapped, 矿泉水, which drops to 0.00 with its tag, so the
		// total is only 薯片's 6.5.
		click(R.id.btn_givegoods);
		assertEquals("1. 薯片 6.50 - 1.00 + 6.50\n2. 矿泉水 赠 0.00 - 1.00 + 0.00\n", bill());
		assertEquals("6.5", total());
		click(R.id.btn_givegoods);
		// A second press undoes the gift: 6.5 + 2.0 = 8.5.
		assertEquals("8.5", total());
		a.finish();
		open("13800000002", "654321");
		tap("矿泉水");
		click(R.id.btn_givegoods);
		assertEquals("当前收银员没有赠送权限", toast());
		// The refused gift leaves the line at full price.
		assertEquals("2.0", total());
	}

	@Test
	public void memberLookupSetsMemberPricesOnTheLines() throws Exception {
		open();
		tap("橙汁");
		tap("纸巾");
		click(R.id.tv_setmember);
		SetMemberDialog dialog = (SetMemberDialog) ShadowDialog.getLatestDialog();
		type(dialog, R.id.et_querymemberinfo, "M0009");
		click(dialog, R.id.btn_querymemberinfo);
		// The lookup answers later, so the toast is polled for instead of read at once.
		waitForToast("会员不存在");
		// The same member is also found by phone number.
		type(dialog, R.id.et_querymemberinfo, "13900000001");
		click(dialog, R.id.btn_querymemberinfo);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("张三\n会员卡号：\nM0001\n手机号码：\n13900000001\n账户余额：\n500.0\n会员积分：\n120\n"));
		click(dialog, R.id.btn_setmember);
		assertEquals("M0001", shown(R.id.tv_setmember));
		// Setting the member reprices the lines already on the bill: 橙汁 5.00 to 4.50 and 纸巾 12.00
		// to 11.00, for a total of 15.5.
		assertEquals("1. 橙汁 折 4.50 - 1.00 + 4.50\n2. 纸巾 折 11.00 - 1.00 + 11.00\n", bill());
		assertEquals("15.5", total());
	}

	/** prefetype "2" member price, "3" the percent of the price, "4" member price 2, "1" none. */
	@Test
	public void memberPriceByPrefetype() throws Exception {
		// Used by prefetype "3": 5.00 × 80% = 4.00.
		row("members", "code", "M0002").put("percent", "80");
		open();
		String[][] cases = { { "M0001", "2", "4.50" }, { "M0002", "3", "4.00" }, { "M0001", "4", "4.30" }, { "M0001", "1", "5.00" } };
		for (String[] c : cases) {
			// Changed before each lookup, so the member data answered to the screen carries the
			// new prefetype.
			row("members", "code", c[0]).put("prefetype", c[1]);
			// Clears the bill and the member between cases, so each case starts from one fresh 橙汁
			// line.
			click(R.id.iv_re_order);
			tap("橙汁");
			setMember(c[0]);
			// Prefetype "1" leaves the price at 5.00 and shows no tag; the other cases show one.
			assertEquals(c[1], "1. 橙汁 " + ("1".equals(c[1]) ? "" : "折 ") + c[2] + " - 1.00 + " + c[2] + "\n", bill());
		}
	}

	@Test
	public void salesAssistantIsChosenFromTheStoresEmployees() throws Exception {
		open();
		click(R.id.tv_setemployee);
		SetEmployeeDialog dialog = (SetEmployeeDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.employee_listview);
		// The employee list loads after the dialog opens, so the test waits for both rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("D02\n李导购\n", texts(cell(list, 1)));
		cell(list, 1).performClick();
		idle();
		assertEquals("李导购", shown(R.id.tv_setemployee));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void promotionPricesFromTheSyncedPlans() throws Exception {
		open();
		tap("可乐");
		tap("饼干");
		// 可乐 is priced by a plan synced when the screen opened; 饼干 has no price for a customer
		// without a member.
		assertEquals("1. 可乐 促* 3.00 - 1.00 + 3.00\n2. 饼干 8.00 - 1.00 + 8.00\n", bill());
		click(R.id.iv_re_order);
		setMember("M0001");
		tap("可乐");
		tap("饼干");
		// With a member set, 饼干 also gets a plan price.
		assertEquals("1. 可乐 促* 3.00 - 1.00 + 3.00\n2. 饼干 促* 6.40 - 1.00 + 6.40\n", bill());
	}

	/** A plan holds only on its weekdays; a plan for the member's level goes before the plan for all members. */
	@Test
	public void promotionByWeekdayAndMemberGroup() throws Exception {
		int today = LocalDate.now().getDayOfWeek().getValue();
		// Removes today's weekday number (1 to 7) from plan 41's days; for example, with today =
		// 3, "1,2,,4,5,6,7" becomes "1,2,4,5,6,7".
		row("promotionPlans", "id", 41).put("effectday", "1,2,3,4,5,6,7".replace(String.valueOf(today), "").replace(",,", ","));
		// Plan 43 holds only today, for member level '2', with a 5.00 sell price for product 1005.
		server.db.getJSONArray("promotionPlans").add(JSON.parseObject("{id:43,memberfor:'2',model:1,effectday:'" + today
				+ "',createtime:'2026-03-01 08:00:00',relaList:[{productid:1005,discount:0,sellprice:5.0}]}"));
		open();
		tap("可乐");
		setMember("M0002");
		tap("饼干");
		// With plan 41 off today, 可乐 gets a member price, and 饼干 gets plan 43's 5.00 for M0002.
		assertEquals("1. 可乐 折 3.15 - 1.00 + 3.15\n2. 饼干 促* 5.00 - 1.00 + 5.00\n", bill());
		click(R.id.iv_re_order);
		setMember("M0001");
		tap("饼干");
		// M0001 does not get plan 43's price and keeps the 6.40 plan price seen in the previous
		// test.
		assertEquals("1. 饼干 促* 6.40 - 1.00 + 6.40\n", bill());
	}

	@Test
	public void holdRecallAndDeleteBills() throws Exception {
		open();
		// Read before holding, so the recalled bill can be checked to carry the same number.
		String billno = shown(R.id.tv_business_order);
		setMember("M0001");
		tap("矿泉水");
		tap("可乐");
		// With lines on the bill the button holds it; with an empty bill it opens the held-bill
		// dialog instead.
		click(R.id.iv_guadan);
		assertEquals("挂单成功!", toast());
		assertEquals("", bill());
		assertEquals("0.0", total());
		assertEquals("", shown(R.id.tv_setmember));
		click(R.id.iv_guadan);
		HangBillDialog held = (HangBillDialog) ShadowDialog.getLatestDialog();
		assertEquals("1\n" + billno + "\n", texts(cell((ListView) held.findViewById(R.id.lv_business_order), 0)));
		// The held line keeps the member price 1.8 it had when it was held.
		assertEquals("1\n矿泉水\n1.0\n1.8\n￥1.8\n", texts(cell((ListView) held.findViewById(R.id.lv_goods_details), 0)));
		click(held, R.id.btn_guadan_qudan);
		assertEquals(billno, shown(R.id.tv_business_order));
		assertEquals("M0001", shown(R.id.tv_setmember));
		// The recall restores the bill number, the member and the member prices.
		assertEquals("1. 矿泉水 折 1.80 - 1.00 + 1.80\n2. 可乐 折 3.00 - 1.00 + 3.00\n", bill());
		assertEquals("4.8", total());
		click(R.id.iv_guadan);
		// The first press holds the bill again, and the second opens the dialog on an empty bill.
		click(R.id.iv_guadan);
		held = (HangBillDialog) ShadowDialog.getLatestDialog();
		click(held, R.id.btn_guadan_del);
		click(ShadowDialog.getLatestDialog(), R.id.btn_sure);
		assertEquals(0, ((ListView) held.findViewById(R.id.lv_business_order)).getAdapter().getCount());
		click(held, R.id.btn_hangbill_backup);
		click(R.id.iv_guadan);
		// Reopening shows the deletion was kept after the dialog closed.
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_business_order)).getAdapter().getCount());
	}

	@Test
	public void returnModeNegatesTheBill() throws Exception {
		open();
		// Return mode must be chosen while the bill is empty; lines added afterwards have negative
		// totals, here −2.00 − 6.50 = −8.5.
		click(R.id.iv_return_order);
		tap("矿泉水");
		tap("薯片");
		assertEquals("1. 矿泉水 2.00 - 1.00 + -2.00\n2. 薯片 6.50 - 1.00 + -6.50\n", bill());
		assertEquals("-8.5", total());
		click(R.id.iv_account);
		Intent checkout = shadowOf(a).getNextStartedActivityForResult().intent;
		// Checkout of a return sends paymethod 2, where a sale sends 1.
		assertEquals(2, checkout.getIntExtra("paymethod", 0));
		assertEquals(-8.5, checkout.getDoubleExtra("amount", 0), 0);
		click(R.id.iv_re_order);
		tap("矿泉水");
		click(R.id.iv_return_order);
		// Return mode is refused once the bill has lines, and the bill keeps its positive total.
		assertEquals("到前处于收银状态,无法进行退货!", toast());
		assertEquals("2.0", total());
	}

	@Test
	public void clearEmptiesTheBill() throws Exception {
		open();
		click(R.id.iv_account);
		// Checkout on an empty bill only shows a toast and starts no screen.
		assertEquals("无交易商品, 无需结算!", toast());
		setMember("M0001");
		tap("矿泉水");
		click(R.id.iv_re_order);
		assertEquals("", bill());
		assertEquals("0.0", total());
		// Clearing the bill also clears the chosen member.
		assertEquals("", shown(R.id.tv_setmember));
	}

	@Test
	public void checkoutOpensOrderAccountWithTheBillAndShowsTheSummary() throws Exception {
		open();
		setMember("M0001");
		click(R.id.tv_setemployee);
		ListView employees = ShadowDialog.getLatestDialog().findViewById(R.id.employee_listview);
		waitFor(() -> employees.getAdapter().getCount() == 2);
		cell(employees, 0).performClick();
		tap("矿泉水");
		tap("矿泉水");
		click(R.id.iv_account);
		Intent checkout = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OrderAccountActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(shown(R.id.tv_business_order), checkout.getStringExtra("billno"));
		// Two lines of 矿泉水 merged at the member price: 2 × 1.80 = 3.6.
		assertEquals(3.6, checkout.getDoubleExtra("amount", 0), 0);
		assertEquals(1, checkout.getIntExtra("paymethod", 0));
		assertEquals("M0001", ((MemberInfo) checkout.getSerializableExtra("member")).getCode());
		assertEquals("王导购", ((Employee) checkout.getSerializableExtra("employee")).getName());
		ArrayList<?> lines = (ArrayList<?>) checkout.getSerializableExtra("billOrders");
		assertEquals(2.0, ((BillOrder) lines.get(0)).num, 0);
		// Result code 200 with the amounts as strings; the summary dialog shows them exactly as
		// they were passed.
		shadowOf(a).receiveResult(checkout, 200, new Intent().putExtra("total", "3.60").putExtra("getmoney", "5.00").putExtra("returnmoney", "1.40"));
		idle();
		Dialog summary = ShadowDialog.getLatestDialog();
		assertTrue(summary instanceof CashierDialog);
		assertTrue(texts(summary.getWindow().getDecorView()).startsWith("收银完成\n应收金额：\n3.60\n实收金额：\n5.00\n找零金额：\n1.40\n"));
	}

	/** A lone decimal point as the open price gets the dialog's toast, and the line keeps its price. */
	@Test
	public void malformedOpenPriceIsRefusedWithTheDialogsToast() throws Exception {
		open();
		tap("散装糖果");
		click(R.id.btn_change_price);
		Dialog price = ShadowDialog.getLatestDialog();
		// A lone "." is refused; the line keeps its 30.00 price.
		type(price, R.id.et_number, ".");
		click(price, R.id.btn_addgoods_sure);
		assertEquals("请输入商品单价", toast());
		assertTrue(price.isShowing());
		assertEquals("1. 散装糖果 30.00 - 1.00 + 30.00\n", bill());
	}

	/** 150 typed as an amount, then rate mode chosen: the rate above 100 is refused as a price above the sell price. */
	@Test
	public void lineRateAboveHundredIsRefused() throws Exception {
		open();
		tap("矿泉水");
		bill();
		click(R.id.business_discount);
		Dialog discount = ShadowDialog.getLatestDialog();
		// The amount is typed before switching to rate mode; the text is kept and read as 150%,
		// that is 3.00 against a 2.00 sell price.
		type(discount, R.id.input_et, "150");
		click(discount, R.id.salerate_btn);
		click(discount, R.id.sure_btn);
		assertEquals("商品价格不能大于销售价格!", toast());
		assertTrue(discount.isShowing());
		assertEquals("1. 矿泉水 2.00 - 1.00 + 2.00\n", bill());
	}
}
