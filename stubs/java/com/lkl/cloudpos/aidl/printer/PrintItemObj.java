// Stand-in for the Lakala cloudpos print line: the stand-in printer prints its text, plain.
package com.lkl.cloudpos.aidl.printer;

public class PrintItemObj {

	public enum ALIGN {
		LEFT, CENTER
	}

	private String text;

	public PrintItemObj(String text, int fontSize) {
		this.text = text;
	}

	public PrintItemObj(String text, int fontSize, boolean isBold) {
		this.text = text;
	}

	public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align) {
		this.text = text;
	}

	public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline, boolean isWordWrap) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
