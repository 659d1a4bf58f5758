/*
 * One product in a promotion: its product id, a percentage discount as a double and a promotional
 * price as BigDecimal.
 */
package com.telrevia.bean;

import java.math.BigDecimal;

/**
 * 促销方案中的商品
 */
public class PromotionProdRela {
	public int productid;
	public double discount;// 折扣(百分比)
	public BigDecimal sellprice;// 促销价

	public int getProductid() {
		return productid;
	}

	public double getDiscount() {
		return discount;
	}

	public BigDecimal getSellprice() {
		return sellprice;
	}
}
