// Stand-in for the Lakala cloudpos device service (AIDL shape); SERVICE is the bound service: it hands out the printer.
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;

public interface AidlDeviceService extends IInterface {

	IBinder getPrinter() throws RemoteException;

	abstract class Stub extends Binder implements AidlDeviceService {

		public static AidlDeviceService asInterface(IBinder b) {
			return b instanceof AidlDeviceService ? (AidlDeviceService) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** 设备服务，绑定时交出的就是它 */
	Stub SERVICE = new Stub() {
		@Override
		public IBinder getPrinter() throws RemoteException {
			return AidlPrinter.PRINTER;
		}
	};
}
