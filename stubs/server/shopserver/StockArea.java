// Part of the shop server stand-in: stock counts and the store's employees.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class StockArea implements ShopServer.Area {
	private final ShopServer server;

	StockArea(ShopServer server) {
		this.server = server;
	}

	@Override
	public Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "/productstock/query.do":
			return stock(JSON.parseObject(p.get("json")).getString("note"));
		case "/employee/query.do":
			return ShopServer.ok(server.table("employees"));
		default:
			return null;
		}
	}

	/**
	 * The stock of the goods whose code, help code or name holds the note, or, for a note that lists
	 * category ids ("(2,3)"), of the goods in those categories: the count in the data less what uploaded
	 * sales took (returns are negative lines and give it back).
	 */
	private JSONObject stock(String note) {
		List<String> categories = note.startsWith("(") ? Arrays.asList(note.substring(1, note.length() - 1).split(",")) : null;
		JSONArray data = new JSONArray();
		for (Object o : server.table("goods")) {
			JSONObject goods = (JSONObject) o;
			boolean match = categories != null ? categories.contains(goods.getString("typeid"))
					: goods.getString("code").contains(note) || goods.getString("helpcode").contains(note.toUpperCase())
							|| goods.getString("name").contains(note);
			if (match) {
				JSONObject row = new JSONObject();
				row.put("productcode", goods.getString("code"));
				row.put("productname", goods.getString("name"));
				row.put("unitname", goods.getString("unitname"));
				row.put("count", count(goods.getString("code")));
				data.add(row);
			}
		}
		return data.isEmpty() ? ShopServer.fail("没有找到库存信息") : ShopServer.ok(data);
	}

	int count(String code) {
		double count = server.db.getJSONObject("stock").getDoubleValue(code);
		for (Object sale : server.table("sales")) {
			for (Object line : ((JSONObject) sale).getJSONArray("relaList")) {
				if (code.equals(((JSONObject) line).getString("shopcode"))) {
					count -= ((JSONObject) line).getDoubleValue("count");
				}
			}
		}
		return (int) count;
	}
}
