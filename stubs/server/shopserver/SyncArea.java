// Part of the shop server stand-in: sync: user info, categories, goods, promotion plans, the app's version and its download, crash reports.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

class SyncArea implements ShopServer.Area {
	/** Where the files the version's downloadaddress names (http://host/download/NAME) are kept. */
	static final File DOWNLOADS = new File("stubs/download");
	private final ShopServer server;

	SyncArea(ShopServer server) {
		this.server = server;
	}

	@Override
	public Object answer(String path, Map<String, String> p) throws java.io.IOException {
		switch (path) {
		case "/user/getuserinfo.do":
			return userInfo(p);
		case "/product/type/list.do":
			return ShopServer.ok(page(ofStore("categories", p.get("storeid")), p));
		case "/product/info/listAll.do":
			return goods(p);
		case "/promotionplan/query.do":
			return ShopServer.ok(server.table("promotionPlans"));
		case "/version/queryversion.do":
			return version(p);
		case "/app/crash/upload.do":
			return crash(p);
		default:
			if (path.startsWith("/download/")) {
				File file = new File(DOWNLOADS, new File(path).getName());
				return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			}
			return null;
		}
	}

	/** The user (without the password) with the code of the store. */
	private JSONObject userInfo(Map<String, String> p) {
		JSONObject user = server.find("users", "userid", p.get("userid"));
		if (user == null) {
			return ShopServer.fail("用户不存在");
		}
		JSONObject data = new JSONObject();
		data.putAll(user);
		data.remove("password");
		JSONObject store = server.db.getJSONObject("store");
		data.put("storeid", store.get("storeid"));
		data.put("storecode", store.get("storecode"));
		return ShopServer.ok(data);
	}

	/** A page of the store's goods; attach carries the count of them all and the ids of the deleted goods. */
	private JSONObject goods(Map<String, String> p) {
		JSONArray all = ofStore("goods", p.get("storeid"));
		JSONObject answer = ShopServer.ok(page(all, p));
		JSONObject attach = new JSONObject();
		attach.put("count", all.size());
		attach.put("delete", server.table("deletedGoods"));
		answer.put("attach", attach);
		return answer;
	}

	private JSONObject version(Map<String, String> p) {
		JSONObject version = server.db.getJSONObject("version");
		if (version == null || !version.getString("clienttype").equals(p.get("clienttype"))) {
			return ShopServer.fail("没有版本信息");
		}
		return ShopServer.ok(version);
	}

	private JSONObject crash(Map<String, String> p) {
		JSONObject report = new JSONObject();
		report.put("deviceid", p.get("deviceid"));
		report.put("content", p.get("content"));
		report.put("uploadtime", System.currentTimeMillis());
		server.table("crashReports").add(report);
		return ShopServer.ok(null);
	}

	private JSONArray ofStore(String table, String storeid) {
		JSONArray rows = new JSONArray();
		for (Object o : server.table(table)) {
			if (String.valueOf(((JSONObject) o).get("storeid")).equals(storeid)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** Rows (page-1)*pagesize .. page*pagesize, pages counted from 1. */
	private static JSONArray page(JSONArray rows, Map<String, String> p) {
		int page = Integer.parseInt(p.get("page"));
		int size = Integer.parseInt(p.get("pagesize"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			out.add(rows.get(i));
		}
		return out;
	}
}
