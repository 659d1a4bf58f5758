// Part of the shop server stand-in: members (lookup, balance and card business, their records).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class MemberArea implements ShopServer.Area {
	private final ShopServer server;

	MemberArea(ShopServer server) {
		this.server = server;
	}

	@Override
	public Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "/memberinfo/query.do":
			return query(JSON.parseObject(p.get("json")));
		default:
			return null;
		}
	}

	/** A member by code, mobile or card number. */
	JSONObject member(String code) {
		for (String key : new String[] { "code", "mobile", "rfid" }) {
			JSONObject member = server.find("members", key, code);
			if (member != null) {
				return member;
			}
		}
		return null;
	}

	private JSONObject query(JSONObject q) {
		JSONObject member = member(q.getString("code"));
		if (member == null) {
			return ShopServer.fail("会员不存在");
		}
		if ("1".equals(member.getString("status"))) {
			return ShopServer.fail("会员卡已挂失");
		}
		return ShopServer.ok(member);
	}
}
