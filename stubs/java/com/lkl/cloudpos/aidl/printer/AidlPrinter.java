// Stand-in for the Lakala cloudpos printer (AIDL shape); PRINTER is the device's printer: it logs the text it prints.
package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public interface AidlPrinter extends IInterface {

	void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

	abstract class Stub extends Binder implements AidlPrinter {

		public static AidlPrinter asInterface(IBinder b) {
			return b instanceof AidlPrinter ? (AidlPrinter) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** 设备上的打印机：文字写进日志，打完报告完成 */
	Stub PRINTER = new Stub() {
		@Override
		public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
			StringBuilder sb = new StringBuilder();
			for (PrintItemObj item : items) {
				sb.append(item.getText()).append('\n');
			}
			Log.i("AidlPrinter", "print:\n" + sb);
			listener.onPrintFinish();
		}
	};
}
