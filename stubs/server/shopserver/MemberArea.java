// Part of the shop server stand-in: members (lookup, balance and card business, their records).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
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
		case "/memberinfo/ywmx.do":
			return business(p.get("json"));
		case "/memberinfo//queryRecharge.do":
			return gift(p.get("money"));
		case "/memberinfo/queryAdd.do":
			return recharges(p.get("starttime"), p.get("endtime"), p.get("userid"));
		case "/memberinfo/ywQuery.do":
			return records(p.get("membercode"));
		case "/memberinfo/ywDel.do":
			return giveBack(p.get("id"), p.get("membercode"), p.get("operatorcode"));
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

	/**
	 * One piece of member business (the card payment sends it in a list): 1 recharge or refund, 3 card payment,
	 * 4 lost, 5 re-open, 6 re-issue. Each is kept in "memberRecords" with the fields of the app's Member_order.
	 */
	private JSONObject business(String json) {
		Object sent = JSON.parse(json);
		JSONObject q = sent instanceof JSONArray ? ((JSONArray) sent).getJSONObject(0) : (JSONObject) sent;
		JSONObject member = server.find("members", "code", q.getString("membercode"));
		if (member == null) {
			return ShopServer.fail("会员不存在");
		}
		BigDecimal money = BigDecimal.ZERO;
		switch (q.getIntValue("type")) {
		case 1:
			money = amount(q, "ywmoney").add(amount(q, "sendmoney"));
			break;
		case 3:
			String pwd = member.getString("pwd");
			if (pwd != null && !pwd.isEmpty() && !pwd.equals(q.getString("pwd"))) {
				return ShopServer.fail("会员密码错误");
			}
			money = amount(q, "ywmoney");
			break;
		case 4:
			member.put("status", "1");
			break;
		case 5:
			member.put("status", "0");
			break;
		case 6:
			String code = q.getString("newmembercode");
			if (member(code) != null) {
				return ShopServer.fail("新会员卡号已被使用");
			}
			member.put("code", code);
			member.put("rfid", q.getString("newrfid"));
			member.put("status", "0");
			break;
		default:
			return ShopServer.fail("未知的业务类型");
		}
		if (!change(member, money)) {
			return ShopServer.fail("会员余额不足");
		}
		JSONArray records = server.table("memberRecords");
		JSONObject record = new JSONObject();
		record.put("id", records.size() + 1);
		record.put("billno", q.getString("billno"));
		record.put("memberid", member.get("id"));
		record.put("stroeid", q.get("storeid"));
		record.put("userid", q.get("userid"));
		record.put("operatorcode", q.getString("operatorcode"));
		record.put("paymethod", q.get("paymethod"));
		record.put("type", q.getString("type"));
		record.put("ywmoney", q.get("ywmoney"));
		record.put("realmoney", q.get("realmoney"));
		record.put("sendmoney", q.get("sendmoney"));
		record.put("nowmoney", member.get("nowmoney"));
		record.put("memo", q.getString("memo"));
		record.put("delstatus", "0");
		record.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		records.add(record);
		return ShopServer.ok(record);
	}

	private static BigDecimal amount(JSONObject q, String key) {
		BigDecimal money = q.getBigDecimal(key);
		return money == null ? BigDecimal.ZERO : money;
	}

	/** Adds money (less than 0 to take it) to the member's balance; false, and no change, if it would go below 0. */
	private static boolean change(JSONObject member, BigDecimal money) {
		BigDecimal balance = member.getBigDecimal("nowmoney").add(money);
		if (balance.signum() < 0) {
			return false;
		}
		member.put("nowmoney", balance.doubleValue());
		return true;
	}

	/** The gift for a recharge of this amount: that of the largest rule it reaches. */
	private JSONObject gift(String money) {
		if (money == null || money.trim().isEmpty()) {
			return ShopServer.fail("请输入充值金额");
		}
		BigDecimal amount = new BigDecimal(money.trim());
		JSONObject best = null;
		for (Object o : server.table("rechargeRules")) {
			JSONObject rule = (JSONObject) o;
			if (amount.compareTo(rule.getBigDecimal("money")) >= 0
					&& (best == null || rule.getBigDecimal("money").compareTo(best.getBigDecimal("money")) > 0)) {
				best = rule;
			}
		}
		JSONObject data = new JSONObject();
		data.put("money", amount);
		data.put("addmoney", best == null ? BigDecimal.ZERO : best.getBigDecimal("sendmoney"));
		return ShopServer.ok(data);
	}

	/** The recharges an operator took in a time range (a blank end is open), as the money paid and its method. */
	private JSONObject recharges(String start, String end, String userid) {
		JSONArray list = new JSONArray();
		for (Object o : server.table("memberRecords")) {
			JSONObject record = (JSONObject) o;
			String time = record.getString("createtime");
			if ("1".equals(record.getString("type")) && "0".equals(record.getString("delstatus"))
					&& String.valueOf(record.get("userid")).equals(userid)
					&& (start == null || time.compareTo(start) >= 0) && (end == null || end.isEmpty() || time.compareTo(end) <= 0)) {
				JSONObject recharge = new JSONObject();
				recharge.put("addmoney", record.get("ywmoney"));
				recharge.put("paymethod", record.get("paymethod"));
				list.add(recharge);
			}
		}
		return ShopServer.ok(list);
	}

	/** The member's business records not returned. */
	private JSONObject records(String code) {
		JSONObject member = member(code);
		if (member == null) {
			return ShopServer.fail("会员不存在");
		}
		JSONArray list = new JSONArray();
		for (Object o : server.table("memberRecords")) {
			JSONObject record = (JSONObject) o;
			if (record.get("memberid").equals(member.get("id")) && "0".equals(record.getString("delstatus"))) {
				list.add(record);
			}
		}
		return ShopServer.ok(list);
	}

	/** Returns one record: takes back its change to the balance and marks it returned. */
	private JSONObject giveBack(String id, String code, String operatorcode) {
		JSONObject member = member(code);
		JSONObject record = server.find("memberRecords", "id", id);
		if (member == null || record == null || !record.get("memberid").equals(member.get("id"))) {
			return ShopServer.fail("会员订单不存在");
		}
		if (!"0".equals(record.getString("delstatus"))) {
			return ShopServer.fail("该订单已退货");
		}
		BigDecimal money = BigDecimal.ZERO;
		if ("1".equals(record.getString("type")) || "3".equals(record.getString("type"))) {
			money = amount(record, "ywmoney").add(amount(record, "sendmoney")).negate();
		}
		if (!change(member, money)) {
			return ShopServer.fail("会员余额不足");
		}
		record.put("delstatus", "1");
		record.put("deloperatorcode", operatorcode);
		return ShopServer.ok(record);
	}
}
