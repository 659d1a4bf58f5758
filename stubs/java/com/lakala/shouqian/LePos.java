// Stand-in for the Lakala payment gateway client: opens no connection and answers unpaid unless a test sets paid.
package com.lakala.shouqian;

import java.util.HashMap;
import java.util.Map;

public class LePos {

	/** 只由测试设置：true 时顾客都付了款，退款也成功 */
	public static boolean paid;

	public LePos(String terminalSn, String terminalKey, String shopNo, String host) {
	}

	/**
	 * 扫顾客付款码下单；受理后付没付要用 payCheckStatus 查
	 */
	public Map<String, String> payAuthCode(String payType, String orderId, String amount, String authCode) {
		return paid ? accepted() : refused("支付被拒绝");
	}

	/**
	 * 二维码下单：返回给顾客扫的二维码内容 td_code（下单不等于付款）
	 */
	public Map<String, String> payQr(String payType, String orderId, String amount) {
		Map<String, String> map = accepted();
		map.put("td_code", "QR" + orderId);
		return map;
	}

	/**
	 * 查询付款状态，付了款返回交易号，否则返回空串
	 */
	public String payCheckStatus(String orderId, String type) {
		return paid ? "LKL" + orderId : "";
	}

	public Map<String, String> payRefund(String tradeNo, String orderId) {
		return paid ? accepted() : refused("退款被拒绝");
	}

	private static Map<String, String> accepted() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("resp_code", "0");
		map.put("resp_msg", "成功");
		map.put("result_code", "0");
		return map;
	}

	private static Map<String, String> refused(String msg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("resp_code", "0");
		map.put("resp_msg", "成功");
		map.put("result_code", "1");
		map.put("error_msg", msg);
		return map;
	}
}
