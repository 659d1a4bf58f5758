// Stand-in for the Sunmi printer helper: logs the text and raw bytes it is asked to print.
package com.sunmi.printerhelper.utils;

import android.content.Context;
import android.util.Log;

public class AidlUtil {

	private static final String TAG = "AidlUtil";
	private static AidlUtil instance = new AidlUtil();

	public static AidlUtil getInstance() {
		return instance;
	}

	public void connectPrinterService(Context context) {
		Log.i(TAG, "printer service connected");
	}

	public void initPrinter() {
		Log.i(TAG, "init printer");
	}

	/**
	 * Logs the bytes as hex; the Sunmi helper sends them to the printer service.
	 */
	public void sendRawData(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b));
		}
		Log.i(TAG, "raw: " + sb.toString().trim());
	}

	public void printText(String content, float size, boolean isBold, boolean isUnderLine) {
		Log.i(TAG, content);
	}

	public void lineWrap(int lines) {
		for (int i = 0; i < lines; i++) {
			Log.i(TAG, "");
		}
	}
}
