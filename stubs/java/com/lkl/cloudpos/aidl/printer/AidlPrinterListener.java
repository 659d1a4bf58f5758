// Stand-in for the Lakala cloudpos printer listener (AIDL shape).
package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {

	void onPrintFinish() throws RemoteException;

	void onError(int errorCode) throws RemoteException;

	abstract class Stub extends Binder implements AidlPrinterListener {

		/**
		 * Gives null for any binder that does not implement this interface; AIDL-generated
		 * asInterface instead wraps such a remote binder in a proxy.
		 */
		public static AidlPrinterListener asInterface(IBinder b) {
			return b instanceof AidlPrinterListener ? (AidlPrinterListener) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
