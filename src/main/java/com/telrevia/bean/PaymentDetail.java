/*
 * One goods line of a sale, with price, count and total as doubles; SalesType separates sold,
 * returned and given items.
 */
package com.telrevia.bean;

/**
 * 销售商品明细(paymentdetail表)
 */
public class PaymentDetail {
	public int id;
	public String billno;
	public int productid;
	public String shopcode;
	public int paymentid;
	public int promoid;
	public String goodsname;
	public double price;
	public double count;
	public double total;
	public String createtime;
	public int SalesType;// 1 销售 2 退货 3 赠送
}
