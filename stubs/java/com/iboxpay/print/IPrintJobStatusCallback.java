// Stand-in for the iboxpay printer SDK's job status callback (AIDL shape).
package com.iboxpay.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintJobStatusCallback extends IInterface {

	/** status: 1 开始, 0 成功, -1 失败, 4 缺纸 */
	void onPrintJobStatusChange(int status, String taskId) throws RemoteException;

	abstract class Stub extends Binder implements IPrintJobStatusCallback {

		public static IPrintJobStatusCallback asInterface(IBinder b) {
			return b instanceof IPrintJobStatusCallback ? (IPrintJobStatusCallback) b : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
