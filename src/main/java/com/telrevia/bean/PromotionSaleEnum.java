/*
 * Each constant holds an int code, and isType reports whether a plan's model equals it, so 折扣
 * matches model 2.
 */
package com.telrevia.bean;

public enum PromotionSaleEnum
{
	
	金额(1),
	折扣(2);
	
	int value;
	
	private PromotionSaleEnum(int value) {
		this.value = value;
	}

	public boolean isType(PromotionPlan pp){
		
		return pp.getModel() == value;
	}
	
	public int getValue() {
		return value;
	}

	
}
