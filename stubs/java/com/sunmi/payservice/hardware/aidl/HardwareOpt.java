// Stand-in for the Sunmi pay service's card reader interface; SunmiPayService holds the reader.
package com.sunmi.payservice.hardware.aidl;

import android.os.RemoteException;

public interface HardwareOpt {

	/** 开始检卡，检到卡时交给 callback.onCardDetected */
	void checkCard(int cardType, ReadCardCallback callback, int timeout) throws RemoteException;

	void cancelCheckCard() throws RemoteException;

	void cardOff(int cardType) throws RemoteException;

	/** M1卡认证，0 成功 */
	int mifareAuth(int keyType, int blockAddress, byte[] key) throws RemoteException;

	/** 读 M1卡一块到 blockData，0 成功 */
	int mifareReadBlock(int blockAddress, byte[] blockData) throws RemoteException;
}
