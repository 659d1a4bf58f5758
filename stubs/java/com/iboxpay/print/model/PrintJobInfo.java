// Stand-in for the iboxpay printer SDK's print job: the items to print, in order.
package com.iboxpay.print.model;

import java.util.ArrayList;
import java.util.List;

public class PrintJobInfo {

	private List<PrintItemJobInfo> items = new ArrayList<PrintItemJobInfo>();

	public void addPrintItemJobTask(PrintItemJobInfo item) {
		items.add(item);
	}

	public List<PrintItemJobInfo> getPrintItemJobTasks() {
		return items;
	}
}
