// Part of the shop server stand-in: the sales the tills upload, their lookup and returns.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
		case "/selllog/queryByNoteV2.do":
			return queryByNote(p.get("storeid"), JSON.parseObject(p.get("json")).getString("note"));
		case "/selllog/returnGoods.do":
			return returnGoods(p);
		default:
			return null;
		}
	}

	/**
	 * Stores each uploaded sale (a Payment with relaList and paydetail) and answers the local ids it took; a bill
	 * the store has already sent (the till may send it twice) is kept once.
	 */
	private JSONObject batchAdd(Map<String, String> p) {
		JSONArray ids = new JSONArray();
		for (Object o : JSON.parseArray(p.get("selllogList"))) {
			JSONObject sale = (JSONObject) o;
			store(sale, p.get("storeid"));
			ids.add(sale.getString("id"));
		}
		return ShopServer.ok(ids);
	}

	/** The stored sale of the store with the sale's bill number, stored now if it isn't yet. */
	private JSONObject store(JSONObject sale, String storeid) {
		JSONArray sales = server.table("sales");
		for (Object o : sales) {
			JSONObject old = (JSONObject) o;
			if (storeid.equals(old.getString("storeid")) && sale.getString("note").equals(old.getString("note"))) {
				return old;
			}
		}
		sale.put("serverid", sales.size() + 1);
		sale.put("storeid", storeid);
		sale.put("uploadtime", System.currentTimeMillis());
		sales.add(sale);
		return sale;
	}

	/**
	 * The store's sales not yet returned, newest first, whose bill number holds the note (all of them for no note),
	 * as the lookup reads them: bean.SellLog with relaListv2 and paydetail, createtime in milliseconds.
	 */
	private JSONObject queryByNote(String storeid, String note) {
		JSONArray data = new JSONArray();
		JSONArray sales = server.table("sales");
		for (int i = sales.size() - 1; i >= 0; i--) {
			JSONObject sale = sales.getJSONObject(i);
			if (!storeid.equals(sale.getString("storeid")) || sale.getIntValue("paymethod") != 1 || sale.containsKey("returnnote")
					|| (note != null && !sale.getString("note").contains(note))) {
				continue;
			}
			JSONObject log = new JSONObject();
			log.put("id", sale.get("serverid"));
			log.put("note", sale.get("note"));
			log.put("total", sale.get("total"));
			log.put("createtime", String.valueOf(millis(sale)));
			log.put("memberid", sale.get("memberId"));
			log.put("membercode", sale.get("membercode"));
			log.put("employee", sale.get("employee"));
			log.put("employeecode", sale.get("employeecode"));
			JSONArray lines = new JSONArray();
			for (Object o : sale.getJSONArray("relaList")) {
				JSONObject detail = (JSONObject) o;
				JSONObject line = new JSONObject();
				line.put("productid", detail.get("productid"));
				line.put("productname", detail.get("goodsname"));
				line.put("shopcode", detail.get("shopcode"));
				line.put("count", detail.get("count"));
				line.put("sellprice", detail.get("price"));
				line.put("total", detail.get("total"));
				lines.add(line);
			}
			log.put("relaListv2", lines);
			JSONArray pays = new JSONArray();
			for (Object o : sale.getJSONArray("paydetail")) {
				JSONObject detail = (JSONObject) o;
				JSONObject pay = new JSONObject();
				pay.put("selllogid", sale.get("serverid"));
				pay.put("storeid", storeid);
				pay.put("paymethod", detail.get("paymethod"));
				pay.put("total", detail.get("total"));
				pay.put("finaltotal", detail.get("finaltotal"));
				pay.put("rate", detail.get("rate"));
				pay.put("wxTrade", detail.get("wx_trade"));
				pay.put("wxClientSn", detail.get("wx_client_sn"));
				pay.put("wxRefund", detail.get("wx_refund"));
				pays.add(pay);
			}
			log.put("paydetail", pays);
			data.add(log);
		}
		return data.isEmpty() ? ShopServer.fail("没有找到交易记录") : ShopServer.ok(data);
	}

	/** The sale's local time ("yyyy-MM-dd HH:mm:ss") in milliseconds; the upload time when it has none. */
	private static long millis(JSONObject sale) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sale.getString("createtime")).getTime();
		} catch (ParseException e) {
			return sale.getLongValue("uploadtime");
		}
	}

	/** Records a whole-order return (selllog, a Payment) against the sale returnorderid; answers its local id. */
	private JSONObject returnGoods(Map<String, String> p) {
		JSONObject sale = server.find("sales", "serverid", p.get("returnorderid"));
		if (sale == null || !p.get("storeid").equals(sale.getString("storeid"))) {
			return ShopServer.fail("原单不存在");
		}
		if (sale.containsKey("returnnote")) {
			return ShopServer.fail("该单已退货");
		}
		JSONObject ret = store(JSON.parseObject(p.get("selllog")), p.get("storeid"));
		ret.put("returnorderid", sale.get("serverid"));
		sale.put("returnnote", ret.get("note"));
		JSONArray ids = new JSONArray();
		ids.add(ret.getString("id"));
		return ShopServer.ok(ids);
	}
}
