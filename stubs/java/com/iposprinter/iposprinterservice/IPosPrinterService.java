// Stand-in for the IPosPrinter printer service (AIDL shape); SERVICE is the bound service: it logs the text it prints.
package com.iposprinter.iposprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

public interface IPosPrinterService extends IInterface {

	void printerInit(IPosPrinterCallback callback) throws RemoteException;

	/** 把文字放进打印缓冲，printerPerformPrint 时才打出 */
	void printSpecifiedTypeText(String text, String typeface, int fontsize, IPosPrinterCallback callback) throws RemoteException;

	void printerPerformPrint(IPosPrinterCallback callback) throws RemoteException;

	/** 0 正常 */
	int getPrinterStatus() throws RemoteException;

	abstract class Stub extends Binder implements IPosPrinterService {

		/**
		 * Gives null for any binder that does not implement this interface, whereas AIDL-generated
		 * asInterface looks up the local interface and wraps a remote binder in a proxy.
		 */
		public static IPosPrinterService asInterface(IBinder b) {
			return b instanceof IPosPrinterService ? (IPosPrinterService) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** 设备上的打印服务，绑定时交出的就是它 */
	Stub SERVICE = new Stub() {
		private final StringBuilder buffer = new StringBuilder();

		@Override
		public synchronized void printerInit(IPosPrinterCallback callback) throws RemoteException {
			buffer.setLength(0);
			callback.onRunResult(true);
		}

		@Override
		public synchronized void printSpecifiedTypeText(String text, String typeface, int fontsize, IPosPrinterCallback callback) throws RemoteException {
			buffer.append(text);
			callback.onRunResult(true);
		}

		@Override
		public synchronized void printerPerformPrint(IPosPrinterCallback callback) throws RemoteException {
			Log.i("IPosPrinterService", "print:\n" + buffer);
			buffer.setLength(0);
			callback.onRunResult(true);
		}

		@Override
		public int getPrinterStatus() throws RemoteException {
			return 0;
		}
	};
}
