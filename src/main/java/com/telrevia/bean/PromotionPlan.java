/*
 * A promotion plan and its product entries; getGoodsPromotionPlan finds a product's entry in
 * relaList.
 */
package com.telrevia.bean;

import java.util.List;

/**
 * 促销方案
 */
public class PromotionPlan {
	public int id;
	public String memberfor;// 适用对象: ALL / Y / N / 会员等级
	public int model;// 1 金额 2 折扣
	public String effectday;// 有效星期,如 "1,3,5"
	public String createtime;
	public List<PromotionProdRela> relaList;

	public int getId() {
		return id;
	}

	public String getMemberfor() {
		return memberfor;
	}

	public int getModel() {
		return model;
	}

	public String getEffectday() {
		return effectday;
	}

	public String getCreatetime() {
		return createtime;
	}

	public List<PromotionProdRela> getRelaList() {
		return relaList;
	}

	/**
	 * 查找方案中的商品
	 */
	public PromotionProdRela getGoodsPromotionPlan(int productid) {
		// Linear scan that returns the first entry with this productid, or null when none matches;
		// relaList must not be null, or the loop throws.
		for (PromotionProdRela rela : relaList) {
			if (rela.getProductid() == productid) {
				return rela;
			}
		}
		return null;
	}
}
