/*
 * Data holder for one product's stock count and unit.
 */
package com.telrevia.bean;

/**
 * 商品库存
 */
public class GoodsStock {
	public String productname;
	public String productcode;
	public String unitname;
	public int count;
}
