/*
 * Exercises local database tables through GoodsDB, HangbillDB, UserDB, SystemDB and CategoryDB on
 * the Robolectric application. It covers goods search filtered by a status flag and removal of
 * goods that the latest sync did not bring. It also checks that a batch failing midway still ends
 * its transaction, that held bills keep their cents, that a saved user is updated in place, that
 * parameters are kept per store, and that a category comes back with its subcategories.
 */
package com.telrevia.db;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.Category;
import com.telrevia.bean.Goods;
import com.telrevia.bean.HangBill;
import com.telrevia.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoodsDBTest {

	/**
	 * Goods belong to store 101 with helpcode H + code, so a search for H60 matches every code
	 * starting with 60.
	 */
	static Goods goods(int id, String code, String name, int status) {
		Goods g = new Goods();
		g.id = id;
		g.storeid = 101;
		g.code = code;
		g.helpcode = "H" + code;
		g.name = name;
		g.status = status;
		return g;
	}

	static List<String> codes(List<Goods> goods) {
		List<String> codes = new ArrayList<String>();
		for (Goods g : goods) {
			codes.add(g.code);
		}
		return codes;
	}

	@Test
	public void searchKeepsTheGoodsOfTheFlagAndASyncDropsWhatItDidNotBring() {
		GoodsDB db = new GoodsDB(LakalaApplication.getInstance());
		db.saveGoods(Arrays.asList(goods(1, "601", "可乐", 1), goods(2, "602", "可乐糖", 3), goods(3, "603", "可乐箱", 2)), "2026-01-01 10:00:00");
		// Flag 1 returns statuses 1 and 3 but not 2, while flag 2 returns statuses 1 and 2, which
		// are 601 and 603.
		assertEquals(Arrays.asList("601", "602"), codes(db.queryLikeGoods("101", "可乐", 1)));
		assertEquals(Arrays.asList("601", "603"), codes(db.queryLikeGoods("101", "H60", 2)));
		// Only 601 is saved again with the newer time, so deleteByDt drops the rows of the older
		// sync and leaves 601 alone.
		db.saveGoods(Arrays.asList(goods(1, "601", "可乐", 1)), "2026-01-02 10:00:00");
		db.deleteByDt("2026-01-02 10:00:00");
		assertEquals(Arrays.asList("601"), codes(new GoodsDB(LakalaApplication.getInstance()).getAllGoods("101", 2)));
	}

	@Test
	public void aBatchThatFailsPartwayEndsItsTransaction() {
		GoodsDB db = new GoodsDB(LakalaApplication.getInstance());
		db.saveGoods(Arrays.asList(goods(1, "601", "可乐", 1)), "2026-01-01 10:00:00");
		try {
			// The second goods has a null code, so the batch throws partway through.
			db.saveGoods(Arrays.asList(goods(2, "602", "可乐糖", 1), goods(3, null, "可乐箱", 1)), "2026-01-01 10:00:00");
		} catch (RuntimeException e) {
			// the goods without a code breaks the NOT NULL constraint
		}
		// This save persists only if the failed batch ended its transaction. The result also shows
		// that 602 from that batch was not kept.
		db.saveGoods(goods(4, "604", "雪碧", 1));
		assertEquals(Arrays.asList("601", "604"), codes(new GoodsDB(LakalaApplication.getInstance()).getAllGoods("101", 1)));
	}

	@Test
	public void aHeldBillKeepsTheCentsOfItsSaleMoney() {
		HangBill bill = new HangBill();
		bill.storeid = "101";
		bill.billno = "H1";
		bill.salemoney = 12.5;
		HangbillDB db = new HangbillDB(LakalaApplication.getInstance());
		db.saveHandBill(bill);
		// Delta 0 means 12.5 must come back exactly, not rounded.
		assertEquals(12.5, db.getHangBill("101").get(0).salemoney, 0);
	}

	@Test
	public void aUserIsSavedOnceAndParametersAreKeptPerStore() {
		UserDB users = new UserDB(LakalaApplication.getInstance());
		UserBean user = new UserBean();
		user.storeid = "101";
		user.userid = "7";
		user.UserID = "800100";
		user.UserName = "1001";
		user.UserPassword = "old";
		users.saveUpdateUserInfo(user);
		user.UserPassword = "new";
		// Saving the same user again updates its row, so the lookup sees the new password.
		users.saveUpdateUserInfo(user);
		assertEquals("new", users.getUser("800100", "1001").UserPassword);
		SystemDB params = new SystemDB(LakalaApplication.getInstance());
		params.UpdateSystemParams("101", "memberPercent", "0.9");
		params.UpdateSystemParams("102", "memberPercent", "0.8");
		assertEquals("0.9", params.getSysParams("101", "memberPercent"));
		assertEquals("0.8", params.getSysParams("102", "memberPercent"));
	}

	@Test
	public void aCategoryComesWithItsSubCategories() {
		CategoryDB db = new CategoryDB(LakalaApplication.getInstance());
		String[][] rows = { { "1", "食品", "0" }, { "2", "饮料", "1" }, { "3", "果汁", "2" }, { "4", "日用品", "0" } };
		List<Category> list = new ArrayList<Category>();
		for (String[] row : rows) {
			Category c = new Category();
			c.id = Integer.parseInt(row[0]);
			c.storeid = 101;
			c.name = row[1];
			c.pId = Integer.parseInt(row[2]);
			list.add(c);
		}
		db.saveCategory(list);
		List<String> names = new ArrayList<String>();
		// The named category comes first, then its descendants. 食品 yields 3 (itself, 饮料 and 果汁),
		// but not the separate root 日用品.
		for (Category c : db.getCategoryBean("饮料")) {
			names.add(c.name);
		}
		assertEquals(Arrays.asList("饮料", "果汁"), names);
		assertEquals(3, db.getCategoryBean("食品").size());
	}
}
