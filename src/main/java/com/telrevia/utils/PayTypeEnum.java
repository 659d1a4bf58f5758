/*
 * Payment and refund types, each with a distinct integer code from 0 (Initial) to 10 (ValueCard)
 * returned by getVal.
 */
package com.telrevia.utils;

public enum PayTypeEnum {
	Initial(0), Cash(1), BankCard(2), AliPay(3), WeChatPay(4), CashChange(5), CashReturn(6), BankCardReturn(7), AliPayReturn(8), WeChatPayReturn(
			9),ValueCard(10);
	int val = 0;

	PayTypeEnum(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

}
