// Stand-in for the iboxpay printer SDK's print manager (system service "iboxpay_print"): logs the job's text.
package com.iboxpay.print;

import android.os.RemoteException;
import android.util.Log;

import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

public class PrintManager {

	private static final String TAG = "PrintManager";
	private int jobCount;

	/**
	 * 打印一个任务：把各项文字写进日志，然后像设备一样报告开始(1)和成功(0)
	 */
	public void printLocaleJob(PrintJobInfo job, IPrintJobStatusCallback callback) {
		String taskId = String.valueOf(++jobCount);
		StringBuilder sb = new StringBuilder();
		for (PrintItemJobInfo item : job.getPrintItemJobTasks()) {
			sb.append(item.getText());
		}
		Log.i(TAG, "print job " + taskId + ":\n" + sb);
		try {
			callback.onPrintJobStatusChange(1, taskId);
			callback.onPrintJobStatusChange(0, taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
