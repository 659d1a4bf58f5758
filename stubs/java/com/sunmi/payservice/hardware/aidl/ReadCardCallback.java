// Stand-in for the Sunmi pay service's card read callback (AIDL shape).
package com.sunmi.payservice.hardware.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

public interface ReadCardCallback extends IInterface {

	void onCardDetected(PayCardInfo info) throws RemoteException;

	void onError(int code, String message) throws RemoteException;

	void onStartCheckCard() throws RemoteException;

	abstract class Stub extends Binder implements ReadCardCallback {

		/**
		 * Gives null for any binder that does not implement this interface; AIDL-generated
		 * asInterface instead wraps such a remote binder in a proxy.
		 */
		public static ReadCardCallback asInterface(IBinder b) {
			return b instanceof ReadCardCallback ? (ReadCardCallback) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
