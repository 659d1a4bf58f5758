/*
 * Three payment channels, each mapped to its string code through getValue.
 */
package com.telrevia.utils;

public enum LePayType {
	微信("WXZF"), 支付宝("ZFBZF"),QQ支付("QQZF");

	private String value;

	private LePayType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
}
