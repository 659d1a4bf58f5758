/*
 * Opens a serial port and runs a reader thread that passes each chunk of received bytes to the
 * subclass's onDataReceived; send writes to the same port. setPort and setBaudRate must be called
 * before open, and open before send.
 */
package com.telrevia.base;

import android_serialport_api.SerialPort;

import com.telrevia.bean.ComBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * 串口助手：打开串口、发送数据，收到的数据交给 onDataReceived
 */
public abstract class SerialHelper {
	private SerialPort mSerialPort;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;
	private String sPort;
	private int iBaudRate;
	/** 轮询指令（如打印机状态查询） */
	private byte[] bLoopData;

	public SerialHelper() {
	}

	/**
	 * 打开串口，并开始接收数据
	 */
	public void open() throws SecurityException, IOException, InvalidParameterException {
		// Throws if the device cannot be opened, and then no reader thread is started.
		mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0);
		mOutputStream = mSerialPort.getOutputStream();
		mInputStream = mSerialPort.getInputStream();
		mReadThread = new ReadThread();
		mReadThread.start();
	}

	/**
	 * 关闭串口，停止接收
	 */
	public void close() {
		if (mReadThread != null) {
			// Stops the reader at its next loop check, or at once if it is sleeping.
			mReadThread.interrupt();
		}
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}

	/**
	 * 发送数据
	 */
	public void send(byte[] bOutArray) {
		try {
			mOutputStream.write(bOutArray);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setPort(String sPort) {
		this.sPort = sPort;
	}

	public void setBaudRate(String sBaudRate) {
		// Non-numeric text throws NumberFormatException.
		this.iBaudRate = Integer.parseInt(sBaudRate);
	}

	public void setbLoopData(byte[] bLoopData) {
		this.bLoopData = bLoopData;
	}

	/**
	 * 收到串口数据
	 */
	protected abstract void onDataReceived(ComBean ComRecData);

	/** 读取串口数据 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				try {
					byte[] buffer = new byte[512];
					// Blocks until data arrives and takes up to 512 bytes per read.
					int size = mInputStream.read(buffer);
					// 流已结束，不会再有数据
					if (size < 0) {
						return;
					}
					if (size > 0) {
						// Runs on the reader thread, not the main thread; ComBean copies only the
						// size bytes read.
						onDataReceived(new ComBean(buffer, size));
					}
					// The 50 ms pause lets an interrupt arrive as InterruptedException, which the
					// catch turns into a return.
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
