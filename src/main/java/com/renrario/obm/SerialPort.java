/*
 * Opens one device file for both reading and writing and hands out those two streams; close shuts
 * both.
 */
package com.renrario.obm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口：打开设备文件，提供它的输入输出流。
 * 波特率、数据位、校验、停止位、流控由设备的串口驱动设定，这里只记下设备文件。
 */
public class SerialPort {
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int dataBits, String parity, int stopBits, String flowCon)
			throws SecurityException, IOException {
		// Throws FileNotFoundException, an IOException, when the device cannot be opened, and
		// Connect then leaves os unset.
		mFileInputStream = new FileInputStream(device);
		mFileOutputStream = new FileOutputStream(device);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	/** 关闭串口 */
	public void close() {
		try {
			mFileInputStream.close();
			mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
