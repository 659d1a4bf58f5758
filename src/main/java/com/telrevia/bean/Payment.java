/*
 * One sale or return record carrying its goods lines in relaList and its payment lines in
 * paydetail, so a single object holds everything uploaded together.
 */
package com.telrevia.bean;

import java.util.List;

/**
 * 销售流水(payment表),上传时连同商品明细和支付明细
 */
public class Payment {
	public int id;
	public int userid;
	public int storeId;
	public int employee;// 营业员id
	public String employeecode;
	public int cashier;
	public String note;// 单号
	public int paymethod;// 1 销售 2 退货
	public int memberId;
	public String membercode;
	public int paytype;// 支付方式
	public String bak;
	public String card;
	public int isupdate;// 0 未上传 1 已上传
	/**
	 * Money fields are double here, while PayDetail uses BigDecimal.
	 */
	public double total;
	public double getmoney;// 实收
	public double returnmoney;// 找零
	public double rate;
	public String relanote;// 原单号(退货)
	public double received;
	public double change;
	public String createtime;
	public List<PaymentDetail> relaList;// 商品明细
	public List<PayDetail> paydetail;// 支付明细

	public String getRelanote() {
		return relanote;
	}
}
