/*
 * One payment-method line of a sale with BigDecimal amounts; setPaymethod is its only setter, and
 * the other fields are set directly.
 */
package com.telrevia.bean;

import java.math.BigDecimal;

/**
 * 支付明细(paymentpay表)
 */
public class PayDetail {
	public int id;
	public int paymentid;
	public int paymethod;
	public String serialno;// 刷卡号
	public BigDecimal total;
	public BigDecimal rate;
	public BigDecimal finaltotal;
	public String wx_trade;// 交易号
	public String wx_refund;
	public String wx_client_sn;// 商户单号
	public boolean isUser;// 是否使用了该支付方式

	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}
}
