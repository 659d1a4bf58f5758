// Part of the shop server stand-in: replenishment orders.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

class OrderArea implements ShopServer.Area {
	private final ShopServer server;

	OrderArea(ShopServer server) {
		this.server = server;
	}

	@Override
	public Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "/bhd/add.do":
			return add(p);
		case "/bhd/list.do":
			return list(p);
		case "/bhd/listmx.do":
			return lines(p);
		default:
			return null;
		}
	}

	/** Stores an order (status "0", 已录入) with its lines: data is [{productid, sl, price}]. */
	private JSONObject add(Map<String, String> p) {
		JSONArray data = JSON.parseArray(p.get("data"));
		if (data == null || data.isEmpty()) {
			return ShopServer.fail("进货单没有商品");
		}
		JSONArray orders = server.table("orders");
		int id = orders.size() + 1;
		long now = System.currentTimeMillis();
		JSONArray lines = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (Object o : data) {
			JSONObject item = (JSONObject) o;
			JSONObject goods = server.find("goods", "id", item.getString("productid"));
			if (goods == null) {
				return ShopServer.fail("商品不存在:" + item.getString("productid"));
			}
			BigDecimal sl = new BigDecimal(item.getString("sl"));
			BigDecimal price = item.containsKey("price") ? new BigDecimal(item.getString("price")) : BigDecimal.ZERO;
			BigDecimal money = sl.multiply(price).setScale(2, BigDecimal.ROUND_HALF_UP);
			total = total.add(money);
			JSONObject line = new JSONObject();
			line.put("id", id * 1000 + lines.size() + 1);
			line.put("bhdid", id);
			line.put("productid", goods.getIntValue("id"));
			line.put("productname", goods.getString("name"));
			line.put("sl", sl);
			line.put("price", price);
			line.put("appmoney", money);
			line.put("createtime", String.valueOf(now));
			lines.add(line);
		}
		JSONObject order = new JSONObject();
		order.put("id", id);
		order.put("storeid", p.get("storeid"));
		order.put("operid", p.get("operid"));
		order.put("status", "0");
		order.put("appMoney", total.toPlainString());
		order.put("createtime", String.valueOf(now));
		order.put("lines", lines);
		orders.add(order);
		return ShopServer.ok(id);
	}

	/** The store's orders created between start and end ("yyyy-MM-dd HH:mm:ss"), newest first, without their lines. */
	private JSONObject list(Map<String, String> p) {
		long start, end;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = format.parse(p.get("start")).getTime();
			end = format.parse(p.get("end")).getTime() + 999;
		} catch (ParseException | NullPointerException e) {
			return ShopServer.fail("时间格式错误");
		}
		JSONArray found = new JSONArray();
		for (Object o : server.table("orders")) {
			JSONObject order = (JSONObject) o;
			long time = order.getLongValue("createtime");
			if (String.valueOf(p.get("storeid")).equals(order.getString("storeid")) && time >= start && time <= end) {
				JSONObject row = (JSONObject) order.clone();
				row.remove("lines");
				found.add(0, row);
			}
		}
		return ShopServer.ok(found);
	}

	/** One order's lines. */
	private JSONObject lines(Map<String, String> p) {
		for (Object o : server.table("orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getString("id").equals(p.get("id")) && String.valueOf(p.get("storeid")).equals(order.getString("storeid"))) {
				return ShopServer.ok(order.getJSONArray("lines"));
			}
		}
		return ShopServer.fail("进货单不存在");
	}
}
