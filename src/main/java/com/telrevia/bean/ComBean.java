/*
 * Copies the first size bytes into a new array of exactly that length.
 */
package com.telrevia.bean;

/**
 * 串口收到的一段数据
 */
public class ComBean {
	/** 收到的字节 */
	public byte[] bRec;

	public ComBean(byte[] buffer, int size) {
		bRec = new byte[size];
		System.arraycopy(buffer, 0, bRec, 0, size);
	}
}
