// Stand-in for the IPosPrinter service's callback (AIDL shape).
package com.iposprinter.iposprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosPrinterCallback extends IInterface {

	void onRunResult(boolean isSuccess) throws RemoteException;

	void onReturnString(String value) throws RemoteException;

	abstract class Stub extends Binder implements IPosPrinterCallback {

		/**
		 * Gives null for any binder that does not implement this interface; AIDL-generated
		 * asInterface instead wraps such a remote binder in a proxy.
		 */
		public static IPosPrinterCallback asInterface(IBinder b) {
			return b instanceof IPosPrinterCallback ? (IPosPrinterCallback) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
