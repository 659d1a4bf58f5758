// Stand-in for the iboxpay printer SDK's print item: one piece of text of a job.
package com.iboxpay.print.model;

public class PrintItemJobInfo {

	private String text;

	public PrintItemJobInfo(String text, CharacterParams params) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
