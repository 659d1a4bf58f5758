// Stand-in for the shop's cloud server (Net_URL.BaseURL, which can't be had): a small HTTP server on this
// machine, its state seeded from stubs/shop-data.json, answering each endpoint as the app reads it
// (type "1" = ok, msg, data). The app reaches it through the JVM's http.proxyHost/http.proxyPort.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {
	public final JSONObject db;
	private HttpServer http;
	/** The endpoints of each part of the shop; each answers null for a path that isn't its own. */
	private final Area[] areas = { new SyncArea(this), new SellArea(this), new MemberArea(this), new StockArea(this), new OrderArea(this) };

	interface Area {
		Object answer(String path, Map<String, String> p) throws java.io.IOException;
	}

	public ShopServer(File data) throws Exception {
		db = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts on the given port (0: a free one) and answers the port. */
	public int start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = new ShopServer(new File(args.length > 0 ? args[0] : "stubs/shop-data.json"));
		System.out.println("shop server stand-in on port " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
	}

	private synchronized void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		int base = path.indexOf("/posService");
		path = base < 0 ? path : path.substring(base + "/posService".length());
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		Object answer;
		try {
			answer = answer(path, p);
		} catch (RuntimeException e) {
			answer = fail("服务器错误:" + e);
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Object answer(String path, Map<String, String> p) throws java.io.IOException {
		switch (path) {
		case "/pos/login/tologin.do":
			return login(p);
		default:
			for (Area area : areas) {
				Object answer = area.answer(path, p);
				if (answer != null) {
					return answer;
				}
			}
			return null;
		}
	}

	private JSONObject login(Map<String, String> p) {
		JSONObject store = db.getJSONObject("store");
		boolean quick = "1".equals(p.get("type"));
		if (!quick && !store.getString("account").equals(p.get("account"))) {
			return fail("商户号不存在");
		}
		JSONObject user = find("users", quick ? "mobile" : "usercode", p.get("user"));
		if (user == null) {
			return fail(quick ? "手机号不存在" : "用户名不存在");
		}
		if (!user.getString("password").equals(p.get("pwd"))) {
			return fail("密码错误");
		}
		JSONObject data = new JSONObject();
		data.putAll(store);
		data.putAll(user);
		data.remove("password");
		data.put("expiretime", today());
		return ok(data);
	}

	/** A table of the shop's state; the ones the data file doesn't seed (sales, orders...) start empty. */
	JSONArray table(String name) {
		JSONArray rows = db.getJSONArray(name);
		if (rows == null) {
			rows = new JSONArray();
			db.put(name, rows);
		}
		return rows;
	}

	JSONObject find(String table, String key, Object value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static JSONObject ok(Object data) {
		JSONObject o = new JSONObject();
		o.put("type", "1");
		o.put("msg", "成功");
		o.put("data", data);
		return o;
	}

	static JSONObject fail(String msg) {
		JSONObject o = new JSONObject();
		o.put("type", "0");
		o.put("msg", msg);
		return o;
	}

	private static void form(String s, Map<String, String> p) throws java.io.UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
