// Stand-in for the iboxpay printer SDK's character parameters (the stand-in prints plain text and ignores them).
package com.iboxpay.print.model;

public class CharacterParams {

	public CharacterParams() {
	}

	public CharacterParams(int width, int height) {
	}
}
