/*
 * Tests the home screen's data sync. Tapping the tile runs a sync that shows SynDataDialog's step
 * text and takes categories, goods and promotion plans from the test server. It then uploads each
 * unsent local sale with its lines and pay details. Other cases stop the server before the sync or
 * during the goods pages, and check that the sync reports failure and keeps the local goods.
 * sync() taps the tile and returns the closing TipsDialog text. saveUnsentSale() writes a sale
 * across the payment, detail and pay tables and returns its id.
 */
package com.telrevia.dialog;

import android.app.Dialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.activity.HomePageActivity;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.Goods;
import com.telrevia.bean.PayDetail;
import com.telrevia.bean.Payment;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.SysDataEnum;
import com.telrevia.db.CategoryDB;
import com.telrevia.db.GoodsDB;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.PaymentPayDB;
import com.telrevia.service.SynService;
import com.telrevia.view.ICallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SynDataDialogTest extends ShopTestSupport {
	HomePageActivity home;

	@Before
	public void openHome() throws Exception {
		// Each test starts logged in as a cashier with the home screen set up, and home is also
		// the Context for the database helpers.
		loginAsCashier();
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
	}

	@Test
	public void homeTileSyncsTheShopDataThenUploadsUnsentSalesOnce() throws Exception {
		Goods gone = new Goods();
		gone.id = 999;
		gone.storeid = 101;
		gone.name = "停售商品";
		gone.code = "6909999";
		// Goods 999 is missing from the server's data, and the name list checked below does not
		// contain it after a successful sync.
		new GoodsDB(home).saveGoods(gone);
		String saleId = saveUnsentSale();

		String result = sync();

		assertEquals("同步成功", result);
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SynDataDialog).findFirst().get();
		// The progress dialog keeps the label of the last step it showed, step 6 for goods.
		assertEquals("6.商品信息数据同步中...", texts(progress.findViewById(R.id.loadingdialog_htv_text)).trim());
		assertEquals(4, new CategoryDB(home).getAllCategory("101").size());
		StringBuilder names = new StringBuilder();
		for (Goods g : new GoodsDB(home).getAllGoods("101", 1)) {
			names.append(g.name).append(' ');
		}
		assertEquals("矿泉水 可乐 橙汁 薯片 饼干 散装糖果 纸巾 牙膏 ", names.toString());
		// Of the server's plans, only those for 1002 and 1005 end up in the sorted promotion
		// plans.
		assertEquals(new HashSet<>(Arrays.asList(1002, 1005)), LakalaApplication.getSortPromotionPlan().keySet());
		// The upload follows the sync result, and getAllPayment stops listing the sale once it has
		// been sent.
		waitFor(() -> new PaymentDB(home).getAllPayment("101").isEmpty());
		JSONArray sales = server.db.getJSONArray("sales");
		assertEquals(1, sales.size());
		JSONObject sale = sales.getJSONObject(0);
		assertEquals(saleId, sale.getString("id"));
		assertEquals("6901002", sale.getJSONArray("relaList").getJSONObject(0).getString("shopcode"));
		assertEquals(7.0, sale.getJSONArray("paydetail").getJSONObject(0).getDoubleValue("total"), 0);
		// a sale marked sent is not sent again
		new SynService(home, "101", SynService.UPLOAD, null).run();
		assertEquals(1, sales.size());
	}

	@Test
	public void withoutTheServerTheSyncFailsAndKeepsTheGoods() throws Exception {
		new GoodsDB(home).saveGoods(localGoods());
		server.stop();
		assertEquals("同步失败", sync());
		// The failed sync must not have deleted the local goods 6909999.
		assertEquals(1, new GoodsDB(home).fillGoodsWithCode("101", "6909999").size());
	}

	@Test
	public void aGoodsPageThatFailsEndsTheSyncDeletingNothing() throws Exception {
		// 5000 extra goods make the download span more than one page, so the server can be stopped
		// between pages.
		for (int i = 0; i < 5000; i++) {
			JSONObject goods = new JSONObject();
			goods.put("id", 10000 + i);
			goods.put("storeid", 101);
			goods.put("name", "商品" + i);
			goods.put("code", "68" + i);
			goods.put("status", 1);
			server.db.getJSONArray("goods").add(goods);
		}
		new GoodsDB(home).saveGoods(localGoods());
		// the network drops after the first page of goods
		final Object[] result = new Object[1];
		Thread sync = new Thread(new SynService(home, "101", SynService.DOWN, new ICallback() {
			public void onProcess(SysDataEnum type, Object... objs) {
				// The first progress call that carries data stops the server, so the following
				// pages fail.
				if (objs.length > 0) {
					server.stop();
				}
			}

			public void onEnd(Object... objs) {
				result[0] = objs[0];
			}

			public void onCallback(Object... objs) {
			}
		}));
		// A daemon thread joined with a 60-second limit keeps a hung sync from blocking the run,
		// and isAlive then fails the test.
		sync.setDaemon(true);
		sync.start();
		sync.join(60000);
		assertFalse(sync.isAlive());
		assertEquals(1, new GoodsDB(home).fillGoodsWithCode("101", "6909999").size());
		// onEnd received false, the failure result.
		assertEquals(false, result[0]);
	}

	private static Goods localGoods() {
		Goods goods = new Goods();
		goods.id = 999;
		goods.storeid = 101;
		goods.name = "停售商品";
		goods.code = "6909999";
		goods.status = 1;
		return goods;
	}

	/** Taps the home tile and answers the text of the result dialog. */
	private String sync() throws Exception {
		home.findViewById(R.id.iv_datachange).performClick();
		// Waits for the TipsDialog that ends the sync, since its text is the result.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		Dialog tips = ShadowDialog.getLatestDialog();
		return texts(tips.findViewById(R.id.tips_tv)).trim();
	}

	private String saveUnsentSale() {
		Payment sale = new Payment();
		sale.storeId = 101;
		sale.userid = 7;
		sale.note = "0110011";
		sale.paymethod = 1;
		sale.total = 7;
		String id = new PaymentDB(home).savePayment(sale);
		PaymentDetail line = new PaymentDetail();
		// The detail and pay rows link to the sale through the numeric id that savePayment
		// returned.
		line.paymentid = Integer.parseInt(id);
		line.productid = 1002;
		line.shopcode = "6901002";
		line.goodsname = "可乐";
		line.price = 3.5;
		line.count = 2;
		line.total = 7;
		line.SalesType = 1;
		new PaymentDetailDB(home).savePaymentDetail(Collections.singletonList(line));
		PayDetail pay = new PayDetail();
		pay.paymentid = line.paymentid;
		pay.paymethod = 1;
		pay.total = new BigDecimal("7");
		new PaymentPayDB(home).savePayDetail(pay);
		return id;
	}
}
