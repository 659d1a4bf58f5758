// Part of the shop server stand-in: the sales the tills upload, their lookup and returns.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class SellArea implements ShopServer.Area {
	private final ShopServer server;

	SellArea(ShopServer server) {
		this.server = server;
	}

	@Override
	public Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "/selllog/batchadd.do":
			return batchAdd(p);
		default:
			return null;
		}
	}

	/** Stores each uploaded sale (a Payment with relaList and paydetail) and answers the local ids it took. */
	private JSONObject batchAdd(Map<String, String> p) {
		JSONArray sales = server.table("sales");
		JSONArray ids = new JSONArray();
		for (Object o : JSON.parseArray(p.get("selllogList"))) {
			JSONObject sale = (JSONObject) o;
			sale.put("serverid", sales.size() + 1);
			sale.put("storeid", p.get("storeid"));
			sale.put("uploadtime", System.currentTimeMillis());
			sales.add(sale);
			ids.add(sale.getString("id"));
		}
		return ShopServer.ok(ids);
	}
}
