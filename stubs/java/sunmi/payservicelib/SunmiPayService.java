// Stand-in for the Sunmi pay service library: its reader reports the card a test presents with presentCard.
package sunmi.payservicelib;

import android.content.Context;
import android.os.RemoteException;

import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.payservice.hardware.aidl.ReadCardCallback;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

public class SunmiPayService {

	public interface ConnCallback {
		void onServiceConnected();

		void onServiceDisconnected();
	}

	private static SunmiPayService instance;

	/** 放上来还没被检到的卡 */
	private static PayCardInfo presented;
	/** 正在等卡的检卡回调 */
	private static ReadCardCallback waiting;
	/** 已检到、留在读卡器上的卡 */
	private static PayCardInfo current;

	public HardwareOpt mHardwareOpt = new HardwareOpt() {
		@Override
		public void checkCard(int cardType, ReadCardCallback callback, int timeout) throws RemoteException {
			callback.onStartCheckCard();
			if (presented != null) {
				detect(callback);
			} else {
				waiting = callback;
			}
		}

		@Override
		public void cancelCheckCard() throws RemoteException {
			waiting = null;
		}

		@Override
		public void cardOff(int cardType) throws RemoteException {
		}

		@Override
		public int mifareAuth(int keyType, int blockAddress, byte[] key) throws RemoteException {
			// Ignores the key: passes whenever a card is detected, where a real M1 card rejects a
			// wrong key.
			return current != null ? 0 : -1;
		}

		@Override
		public int mifareReadBlock(int blockAddress, byte[] blockData) throws RemoteException {
			if (current == null || current.blockAddress != blockAddress) {
				return -1;
			}
			System.arraycopy(current.blockData, 0, blockData, 0, current.blockData.length);
			return 0;
		}
	};

	public static SunmiPayService getInstance() {
		if (instance == null) {
			instance = new SunmiPayService();
		}
		return instance;
	}

	/**
	 * Reports connected at once without binding, unlike the Sunmi library, which binds the pay
	 * service first.
	 */
	public void connectPayService(Context context, ConnCallback callback) {
		callback.onServiceConnected();
	}

	public void unbindPayService(Context context) {
	}

	/**
	 * 把一张卡放到读卡器上：有检卡在等就马上交给它，否则留给下一次检卡
	 */
	public static void presentCard(PayCardInfo card) throws RemoteException {
		presented = card;
		if (waiting != null) {
			ReadCardCallback callback = waiting;
			waiting = null;
			detect(callback);
		}
	}

	private static void detect(ReadCardCallback callback) throws RemoteException {
		current = presented;
		presented = null;
		callback.onCardDetected(current);
	}
}
