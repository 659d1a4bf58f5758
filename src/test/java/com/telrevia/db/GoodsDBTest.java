package com.telrevia.db;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.Category;
import com.telrevia.bean.Goods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoodsDBTest {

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
		assertEquals(Arrays.asList("601", "602"), codes(db.queryLikeGoods("101", "可乐", 1)));
		assertEquals(Arrays.asList("601", "603"), codes(db.queryLikeGoods("101", "H60", 2)));
		db.saveGoods(Arrays.asList(goods(1, "601", "可乐", 1)), "2026-01-02 10:00:00");
		db.deleteByDt("2026-01-02 10:00:00");
		assertEquals(Arrays.asList("601"), codes(new GoodsDB(LakalaApplication.getInstance()).getAllGoods("101", 2)));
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
		for (Category c : db.getCategoryBean("饮料")) {
			names.add(c.name);
		}
		assertEquals(Arrays.asList("饮料", "果汁"), names);
		assertEquals(3, db.getCategoryBean("食品").size());
	}
}
