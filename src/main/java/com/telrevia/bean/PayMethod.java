/*
 * Each constant carries a string code: 微信 returns "3" from getValue.
 */
package com.telrevia.bean;

public enum PayMethod{
	支付宝("1"),
	微信("3"),
	百付宝("4"),
	京东("5");
	String value;

	PayMethod(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
