package com.renrario.obm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 凹巴码打印机 ESC/POS 指令
 */
public class OubaMaPrintUnits {

	/**
	 * 对齐方式 ESC a n：0 左对齐，1 居中，2 右对齐
	 */
	public static void setAlignment(OutputStream os, int n) throws IOException {
		byte[] cmd = {0x1b, 0x61, (byte) n};
		os.write(cmd, 0, cmd.length);
	}

	/**
	 * 换行 LF
	 */
	public static void lineFree(OutputStream os) throws IOException {
		os.write(0x0a);
	}
}
