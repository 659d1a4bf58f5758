// Stand-in for the Sunmi printer helper's ESC/POS commands.
package com.sunmi.printerhelper.utils;

public class ESCUtil {

	/** ESC a 1 */
	public static byte[] alignCenter() {
		return new byte[] { 0x1B, 0x61, 1 };
	}

	/** ESC a 0 */
	public static byte[] alignLeft() {
		return new byte[] { 0x1B, 0x61, 0 };
	}
}
