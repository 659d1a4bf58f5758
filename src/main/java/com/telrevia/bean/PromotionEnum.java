/*
 * The constants carry the memberfor strings that PromotionSort matches, so 全部 gives "ALL".
 */
package com.telrevia.bean;

public enum PromotionEnum{
	全部("ALL"), 会员("Y"), 非会员("N");
	String value;

	PromotionEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
