/*
 * One goods line of a server-side sale, with count, price and total all as BigDecimal so amounts
 * keep exact decimal values.
 */
package com.telrevia.bean;

import java.math.BigDecimal;

/**
 * 服务器上的销售商品明细
 */
public class SellLogRela {
	public int productid;
	public String productname;
	public String shopcode;
	public BigDecimal count;
	public BigDecimal sellprice;
	public BigDecimal total;

	public int getProductid() {
		return productid;
	}

	public String getProductname() {
		return productname;
	}

	public String getShopcode() {
		return shopcode;
	}

	public BigDecimal getCount() {
		return count;
	}

	public BigDecimal getSellprice() {
		return sellprice;
	}

	public BigDecimal getTotal() {
		return total;
	}
}
