/*
 * Opens the printer serial device once, at construction, and exposes its output stream as os for
 * the print helpers to write to; stop closes the device.
 */
package com.renrario.obm;

import java.io.File;
import java.io.OutputStream;

/**
 * 凹巴码打印机连接：打开打印机串口 /dev/ttyHSL1（115200），打印内容写入 os。
 * 打开失败时 os 为 null。
 */
public class Connect {
	/*打印机串口*/
	private SerialPort printPort;
	public OutputStream os;

	public Connect() {
		try {
			printPort = new SerialPort(new File("/dev/ttyHSL1"), 115200, 8, "None", 1, "None");
			os = printPort.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 关闭打印机串口 */
	public void stop() {
		if (printPort != null)
			printPort.close();
	}
}
