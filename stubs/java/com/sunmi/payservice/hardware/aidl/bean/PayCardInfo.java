// Stand-in for the Sunmi pay service's card info: an M1 card holding one data block, as a test presents it.
package com.sunmi.payservice.hardware.aidl.bean;

public class PayCardInfo {

	/** 卡上的块地址和该块的数据 */
	public final int blockAddress;
	public final byte[] blockData;

	public PayCardInfo(int blockAddress, byte[] blockData) {
		this.blockAddress = blockAddress;
		this.blockData = blockData;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : blockData) {
			sb.append(String.format("%02X", b));
		}
		return "PayCardInfo{block " + blockAddress + ": " + sb + "}";
	}
}
