// Stand-in for the Shouqianba payment gateway client: opens no connection and answers unpaid unless a test sets paid.
package com.lakala.shouqian;

import com.alibaba.fastjson.JSONObject;

public class HttpProxy {

	/** 只由测试设置：true 时顾客都付了款，退款也成功 */
	public static boolean paid;

	/**
	 * apiDomain is ignored here, while the Shouqianba client sends its requests to that domain.
	 */
	public HttpProxy(String apiDomain) {
	}

	/**
	 * 扫顾客付款码收款
	 */
	public String pay(String terminalSn, String clientSn, String totalAmount, String payway, String dynamicId,
			String subject, String operator, String terminalKey) {
		// The payment code dynamicId and terminalKey are ignored, so any code is accepted; only
		// the paid flag decides.
		JSONObject biz = new JSONObject();
		if (paid) {
			JSONObject data = new JSONObject();
			data.put("trade_no", tradeNo(clientSn));
			data.put("client_sn", clientSn);
			data.put("total_amount", totalAmount);
			data.put("order_status", "PAID");
			biz.put("result_code", "PAY_SUCCESS");
			biz.put("data", data);
		} else {
			biz.put("result_code", "PAY_FAIL");
			biz.put("error_code", "PAY_REFUSED");
			biz.put("error_message", "支付被拒绝");
		}
		return answer(biz);
	}

	/**
	 * 预下单：返回给顾客扫的二维码内容（下单不等于付款，付没付要查询）
	 */
	public String precreate(String terminalSn, String terminalKey, String clientSn, String subject, String operator,
			String payway, String totalAmount) {
		return "QR" + clientSn.replace("-", "");
	}

	/**
	 * 查询订单，付了款返回交易号，否则返回空串
	 */
	public String query(String clientSn) {
		return paid ? tradeNo(clientSn) : "";
	}

	public String refund(String sn, String clientSn, String refundAmount, String refundRequestNo, String operator) {
		JSONObject biz = new JSONObject();
		if (paid) {
			JSONObject data = new JSONObject();
			data.put("sn", sn);
			data.put("client_sn", clientSn);
			data.put("order_status", "REFUNDED");
			biz.put("result_code", "REFUND_SUCCESS");
			biz.put("data", data);
		} else {
			biz.put("result_code", "REFUND_FAIL");
			biz.put("error_code", "REFUND_REFUSED");
			biz.put("error_message", "退款被拒绝");
		}
		return answer(biz);
	}

	private static String tradeNo(String clientSn) {
		return "SQB" + clientSn.replace("-", "");
	}

	private static String answer(JSONObject biz) {
		JSONObject obj = new JSONObject();
		obj.put("result_code", "200");
		obj.put("biz_response", biz);
		return obj.toJSONString();
	}
}
