// Stand-in for the serial printer SDK's command builder: ESC/POS bytes, text in GBK.
package com.printsdk.cmd;

import java.io.UnsupportedEncodingException;

public class PrintCmd {

	/** DLE EOT 4：查询纸状态 */
	public static byte[] GetStatus4() {
		return new byte[] { 0x10, 0x04, 0x04 };
	}

	public static byte[] PrintString(String text, int mode) {
		try {
			return text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	/** ESC a n：0 左, 1 中, 2 右 */
	public static byte[] SetAlignment(int align) {
		return new byte[] { 0x1B, 0x61, (byte) align };
	}

	/** GS ! n：倍宽、倍高 */
	public static byte[] SetSizetext(int width, int height) {
		return new byte[] { 0x1D, 0x21, (byte) ((width << 4) | height) };
	}

	/** ESC @：初始化 */
	public static byte[] SetClean() {
		return new byte[] { 0x1B, 0x40 };
	}
}
