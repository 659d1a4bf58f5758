/*
 * Tests the stock query screen reached from the home tile. `openStockQuery` logs in, stores the
 * categories that the query by category looks up, and opens the screen. `search` types a text,
 * presses search, waits for the loading dialog to go away and turns each list row into one
 * space-joined line. The tests compare those lines after searches by goods name, by category, by
 * camera scan and by hardware scan, and check the refusal toasts.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lakala_pos.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.telrevia.ShopTestSupport;
import com.telrevia.bean.Category;
import com.telrevia.db.CategoryDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.telrevia.activity.DealActivityTest.sale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest extends ShopTestSupport {
	/**
	 * Set in `openStockQuery` before each test; one test replaces it with a screen opened under
	 * the OBM setup.
	 */
	StockActivity stock;

	/** Logs in, keeps the store's categories as the data sync does, and opens the stock query from its home tile. */
	@Before
	public void openStockQuery() throws Exception {
		loginAsCashier();
		// Category search depends on these rows, which the data sync would otherwise have saved.
		new CategoryDB(RuntimeEnvironment.getApplication())
				.saveCategory(JSON.parseArray(server.db.getString("categories"), Category.class));
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_stock).performClick();
		stock = next(home, StockActivity.class);
	}

	/** Searches for the text and answers the rows (number name code unit count) once the query has answered. */
	private List<String> search(String text) throws Exception {
		ListView list = (ListView) stock.findViewById(R.id.lv_stock_goods);
		ShadowToast.reset();
		((TextView) stock.findViewById(R.id.et_stock_query)).setText(text);
		stock.findViewById(R.id.btn_stock_search).performClick();
		// The search may show no dialog, so both a null dialog and a closed one end the wait.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> loading == null || !loading.isShowing());
		// Populates the list's rows so that child views exist to read.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's text is joined into one line in the order number, name, code, unit,
			// count.
			rows.add(texts(list.getChildAt(i)).replace('\n', ' ').trim());
		}
		return rows;
	}

	@Test
	public void findsStockByGoodsCategoryAndScan() throws Exception {
		// Records a sale of goods 6901002 with the server first, so the count the query then
		// shows, 48, reflects that sale.
		sale(server, 1, 10, "6901002", 2);
		assertEquals("[1 可乐 6901002 瓶 48]", search("可乐").toString());

		stock.findViewById(R.id.rbButtonCate).performClick();
		assertEquals("[1 矿泉水 6901001 瓶 100, 2 可乐 6901002 瓶 48, 3 橙汁 6901003 瓶 20, 4 薯片 6901004 袋 30, 5 饼干 6901005 盒 0, "
				+ "6 散装糖果 6901006 kg 10]", search("食品").toString());

		// Switches back to goods search before scanning, so the scanned code is queried as goods.
		stock.findViewById(R.id.rbButtonDish).performClick();
		stock.findViewById(R.id.ib_stock_scan).performClick();
		Intent scan = shadowOf(stock).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Returns a camera scan result; the screen puts the code in the query field, and that text
		// is searched.
		shadowOf(stock).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6902001"));
		assertEquals("[1 纸巾 6902001 提 40]", search(((TextView) stock.findViewById(R.id.et_stock_query)).getText().toString()).toString());
	}

	/** Without the hardware scanner (MACH_TYPE not 4) the scan key starts no scan; back closes the screen. */
	@Test
	public void scanKeyNeedsTheScannerAndBackClosesTheScreen() throws Exception {
		stock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 223));
		// Gives any work started by the key time to run before the checks.
		Thread.sleep(300);
		assertTrue(stock.findViewById(R.id.ib_stock_scan).isEnabled());
		assertNull(shadowOf(stock).getNextStartedActivity()); // no CrashActivity
		BusinessActivityTest.backKey(stock);
		assertTrue(stock.isFinishing());
	}

	@Test
	@Config(shadows = ReceiptPrintingTest.ShadowObmPort.class)
	public void twoHardwareScansInARowQueryTheSecondCodeAndBackCloses() throws Exception {
		// Puts the app into the OBM hardware-scanner setup; the class-level shadow is added so its
		// serial port opens a test file.
		BusinessActivityTest.obmTerminal();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_stock).performClick();
		stock = next(home, StockActivity.class);
		BusinessActivityTest.hardwareScan(stock, stock.findViewById(R.id.ib_stock_scan), "6901001");
		BusinessActivityTest.hardwareScan(stock, stock.findViewById(R.id.ib_stock_scan), "6902001");
		// The second scan replaces the first code in the query field rather than appending to it.
		assertEquals("6902001", ((TextView) stock.findViewById(R.id.et_stock_query)).getText().toString());
		BusinessActivityTest.backKey(stock);
		assertTrue(stock.isFinishing());
	}

	@Test
	public void aCategoryTakesItsOwnGoodsAndUnknownOrBlankTextIsRefused() throws Exception {
		stock.findViewById(R.id.rbButtonCate).performClick();
		// Each category returns only its own goods: three rows each.
		assertEquals(3, search("零食").size());
		assertEquals(3, search("日用品").size());
		search("水果");
		waitForToast("没有找到该分类，请输入正确的分类名称");
		search(" ");
		waitForToast("请输入查询内容");
		stock.findViewById(R.id.rbButtonDish).performClick();
		search("牛奶");
		waitForToast("没有找到库存信息");
	}
}
