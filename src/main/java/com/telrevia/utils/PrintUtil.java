/*
 * Builds receipt contents as lists of byte chunks and sends them to a serial receipt printer, and
 * also binds a terminal device service to get an AIDL printer handle. The receipt builders
 * (checkout, cashier reconciliation and a test slip) return GB2312 text or PrintCmd command
 * chunks, and printSerial writes them in order through the shared SerialControl in ComA. The
 * current activity, ComA, the display thread, the singleton and printerDev are all static, so each
 * new instance replaces ComA for every caller. Of these methods, only the three-argument
 * getInstance sets a port and baud rate on ComA and opens it.
 */
package com.telrevia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import android_serialport_api.SerialPortFinder;

import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.SerialHelper;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.ComBean;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.SellLogRela;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.printsdk.cmd.PrintCmd;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class PrintUtil {

	private static final long printSleepTime = 4000;

	// 串口
	static DispQueueThread DispQueue;
	/**
	 * Shared serial connection used by printSerial; each constructor call closes the previous one
	 * and replaces it, so at most one port opened here stays in use.
	 */
	static SerialControl ComA = null;
	/**
	 * Static so that SerialControl and DispQueueThread, which have no PrintUtil reference, can
	 * post to the UI thread and show toasts; getInstance swaps it for the caller's activity.
	 */
	private static BaseActivity mActivity;
	/**
	 * Singleton returned by the one-argument getInstance; the three-argument overload never writes
	 * to it.
	 */
	public static PrintUtil util;
	private SerialPortFinder mSerialPortFinder;
	private String parentstoreid;
	/**
	 * Implicit service action that createExplicitFromImplicitIntent resolves to the single
	 * installed device service before binding.
	 */
	private static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";

	public PrintUtil(BaseActivity activity) {

		// The device service is bound and the display thread for serial replies is started only
		// when no activity has been stored yet; later constructions reuse the static activity and
		// skip both.
		if (mActivity == null) {
			mActivity = activity;
			initLakalaService();
			DispQueue = new DispQueueThread();
			DispQueue.start();
		}

		// 串口调用：先关闭上一次打开的串口
		if (ComA != null) {
			ComA.close();
		}
		ComA = new SerialControl();
		// Gives the new port a status query command as its loop data, set before any port or baud
		// rate is chosen.
		ComA.setbLoopData(PrintCmd.GetStatus4());
		mSerialPortFinder = new SerialPortFinder();
		mSerialPortFinder.getAllDevicesPath();
		// Reads the last login parent store id, with an empty string when none is stored.
		parentstoreid = SharedPreferencesUtil.getString(
				"LAST_LOGIN_PARENT_STORE_ID", "");
	}

	/**
	 * When a singleton exists, it is returned but the static activity is still switched to the
	 * caller, so later toasts and dialogs go to the newest screen.
	 */
	public static PrintUtil getInstance(BaseActivity activity) {
		if (util != null) {
			mActivity = activity;
			return util;
		} else {
			util = new PrintUtil(activity);
			return util;
		}
	}

	public static PrintUtil getInstance(BaseActivity context,
			String device, String baudrate) throws Exception,
			Error {
		// Always builds a fresh instance that is not stored in util, so each device and baud rate
		// pair gets its own SerialControl in ComA; the port opened before is closed first.
		PrintUtil util = new PrintUtil(context);
		// Port and baud rate are set on the ComA that the constructor just created, before the
		// port is opened.
		ComA.setPort(device);
		ComA.setBaudRate(baudrate);
		// The boolean result is ignored, so a port that fails to open is not reported here and
		// later sends go to an unopened port.
		OpenComPort(ComA);
		return util;
	}

	/**
	 * Returns false only for SecurityException, IOException and InvalidParameterException from
	 * open(); any other exception or Error goes to the caller, which is why the signature declares
	 * Error.
	 */
	private static boolean OpenComPort(SerialHelper ComPort) throws Error {
		boolean ret;
		try {
			ComPort.open();
			ret = true;
		} catch (SecurityException | IOException | InvalidParameterException e) {
			ret = false;
		}
		return ret;
	}

	public static Intent createExplicitFromImplicitIntent(Context context,
			Intent implicitIntent) {

		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent,
				0);

		// An intent that matches no service, or more than one (for example two installed apps both
		// answering the action), yields null instead of picking one.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}

		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		// Copies the implicit intent so its action and extras stay, then pins it to the resolved
		// package and class.
		Intent explicitIntent = new Intent(implicitIntent);

		explicitIntent.setComponent(component);

		return explicitIntent;
	}

	/**
	 * 测试不同波特率进行测试小票
	 * 
	 * @param mActivity
	 * @param mAllDevicesPath
	 * @param mAllbaudRate
	 */
	public static void printCheck(BaseActivity mActivity,
			ArrayList<String> mAllDevicesPath, ArrayList<String> mAllbaudRate) {
		
		// Keys are overwritten on each success, so after the loops the map holds only the last
		// device and baud pair that printed without throwing.
		Map<String, String> map = new HashMap<>();
		// Tries every device and baud rate pair, for example 2 devices and 3 rates give 6
		// attempts; each attempt builds a new instance, which closes the port of the attempt
		// before.
		for (String devices : mAllDevicesPath) {
			for (String baudrate : mAllbaudRate) {
				try {
					PrintUtil util = PrintUtil.getInstance(mActivity, devices,
							baudrate);
					List<byte[]> bytes = util.getCheckPrint(devices, baudrate);
					PrintUtil.printSerial(bytes);
					map.put("device", devices);
					map.put("baudrate", baudrate);
				} catch (Exception e) {
					LogUtils.i("print error!：" + e.getMessage() + "\n");
					e.printStackTrace();
				} catch (Error e) {
					LogUtils.i("print error!：" + e.getMessage() + "\n");
					e.printStackTrace();
				}
			}
		}
		// The loading dialog is closed once, after every combination has been tried, whether any
		// print succeeded or not.
		mActivity.dismissCustomDialogLoading();

	}

	/**
	 * 收银对账小票
	 */
	public static List<byte[]> getOederMsg(String storename,
			String userid, String cashierchecktime, String firsttime,
			String lasttime, int cash_number, double cash_amount,
			int bank_number, double bank_amount, int weixin_number,
			double weixin_amount, int zhifubao_number, double zhifubao_amount,
			int valuecard_number, double valuecard_amount, int other_number,
			double other_amount, int returnmoney_number,
			double returnmoney_amount, int order_number, double order_amount,
			int reject_number, double reject_amount,
			double recharge_total_amount, double recharge_cash_amount,
			double recharge_bank_amount, double recharge_weixin_amount,
			double recharge_zhifubao_amount, double recharge_other_amount) {

		// Each line is a separate GB2312 chunk; an encoding failure stops adding lines and the
		// partial list is still returned.
		List<byte[]> list = new ArrayList<byte[]>();

		try {
			list.add("              收银对账\n".getBytes("gb2312"));

			list.add("--------------------------------\n".getBytes("gb2312"));
			
			list.add(("营业门店:" + storename +"\n").getBytes("gb2312"));
			
			list.add(("收银员:" + userid+"\n").getBytes("gb2312"));
			
			list.add(("对账日期:" + cashierchecktime+"\n").getBytes("gb2312"));
			
			list.add(("首笔时间:" + firsttime + "\n").getBytes("gb2312"));
			
			list.add(("末笔时间:" + lasttime+"\n").getBytes("gb2312"));
			
			list.add("--------------------------------\n".getBytes("gb2312"));
			
			list.add(("现金:\n").getBytes("gb2312"));
			// Amounts are joined as raw doubles, so 12.5 prints as "12.5" and 10 as "10.0", with
			// no fixed two decimals.
			list.add(("笔数:" + cash_number + "       金额" + cash_amount + "\n")
					.getBytes("gb2312"));
			list.add(("银行卡:\n").getBytes("gb2312"));
			list.add(("笔数:" + bank_number + "       金额" + bank_amount + "\n")
					.getBytes("gb2312"));
			list.add(("微信:\n").getBytes("gb2312"));
			list.add(("笔数:" + weixin_number + "       金额" + weixin_amount + "\n")
					.getBytes("gb2312"));
			list.add(("支付宝:\n").getBytes("gb2312"));
			list.add(("笔数:" + zhifubao_number + "       金额" + zhifubao_amount + "\n")
					.getBytes("gb2312"));
            list.add(("储值卡:\n").getBytes("gb2312"));
            list.add(("笔数:" + valuecard_number+"       金额" + valuecard_amount + "\n").getBytes("gb2312"));
			list.add(("其他支付:\n").getBytes("gb2312"));
			list.add(("笔数:" + other_number + "       金额" + other_amount + "\n")
					.getBytes("gb2312"));
			list.add(("支出找零:\n").getBytes("gb2312"));
			list.add(("笔数:" + returnmoney_number + "       金额" + returnmoney_amount
					+ "\n").getBytes("gb2312"));
			list.add(("订单总计:\n").getBytes("gb2312"));
			list.add(("笔数:" + order_number + "       金额" + order_amount + "\n")
					.getBytes("gb2312"));
			// A zero refund count prints fixed "no refund" text and ignores reject_amount
			// entirely.
			if (reject_number == 0) {
				list.add(("退款笔数:无退款订单！\n").getBytes("gb2312"));
				list.add(("退款金额：退款金额为0.00！\n").getBytes("gb2312"));
			} else {
				list.add(("退款笔数:" + reject_number + "\n").getBytes("gb2312"));
				list.add(("退款金额:" + reject_amount + "\n").getBytes("gb2312"));
			}

			list.add("--------------------------------\n".getBytes("gb2312"));

			// Exact comparison with zero: any nonzero total, even a negative one, prints the full
			// recharge breakdown.
			if (recharge_total_amount == 0) {
				try {
					list.add(("无相应得充值记录！"+"\n\n\n").getBytes("gb2312"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				try {

					list.add(("充值总金额:" + recharge_total_amount+"\n\n").getBytes("gb2312"));
					list.add(("现金充值:" + recharge_cash_amount+"\n").getBytes("gb2312"));
					list.add(("银行卡充值:" + recharge_bank_amount+"\n").getBytes("gb2312"));
					list.add(("支付宝充值:" + recharge_zhifubao_amount+"\n").getBytes("gb2312"));
					list.add(("微信充值:" + recharge_weixin_amount+"\n").getBytes("gb2312"));
					list.add(("其他充值:" + recharge_other_amount+"\n\n\n").getBytes("gb2312"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * 输出打印的内容（串口）
	 */
	public static void printSerial(List<byte[]> list) {
		// A null or empty list sends nothing.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				byte[] checkPrint = list.get(i);
				try {
					// A failing chunk is logged and the loop goes on, so later chunks are still
					// sent; if ComA is null, each send throws and is caught the same way.
					PrintUtil.ComA.send(checkPrint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	

	/**
	 * Builds a sales receipt as GB2312 text lines; an encoding failure ends it early and the
	 * partial list is returned.
	 */
	public static List<byte[]> getPrintPage(String billno,String billMoney,String getMoney,String returnMoney,String membername,String membercode,String memberpoints,String nowmoney,
			String[] attachs,ArrayList<BillOrder> orders,ArrayList<PaymentDetail> details,List<SellLogRela> sellLogRelas, int payType) {
			
		List<byte[]> list = new ArrayList<byte[]>();
		
		try {
			String storename;
			// The configured note title is used when sale settings exist and the title is not
			// blank; otherwise the store name from the application is used.
			if(LakalaApplication.saleSet!=null&&StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle())){
				storename = LakalaApplication.saleSet.getNotetitle();
			}else {
				storename = LakalaApplication.getInstance().getStoreName();
			}
			list.add(("              "  + storename+"\n").getBytes("gb2312"));
			
			list.add("--------------------------------\n".getBytes("gb2312"));
			
			Date d = new Date();
			// Uses the device locale's date and time format, so the layout of this line depends on
			// system settings.
			String date = d.toLocaleString();
			list.add((date+"\n").getBytes("gb2312"));
						
			list.add(("NO:"+billno+"\n").getBytes("gb2312"));
			
			list.add(("收银员"+LakalaApplication.getInstance().getLastLoginCode()+"\n").getBytes("gb2312"));
			
			list.add("--------------------------------\n".getBytes("gb2312"));
			
			list.add(("名称     数量     价格     小计\n").getBytes("gb2312"));
			
			list.add(("\n").getBytes("gb2312"));
			
			// Each order takes two lines: a numbered goods name, then quantity, unit price and
			// line total.
			if(orders!=null){
				for (int i = 0; i < orders.size(); i++) {
					BillOrder bo = orders.get(i);
					list.add((i + 1 + "." + bo.goods.name+"\n").getBytes("gb2312"));
					list.add(("         "+bo.num+"     "+bo.goods.sellprice+"     "+bo.totalprice+"\n").getBytes("gb2312"));
				}	
			}
			
			list.add("--------------------------------\n".getBytes("gb2312"));
			if(orders!=null) {
				list.add(("总数量:"+OrderNumUtils.getAllNum(orders)+"\n").getBytes("gb2312"));
			}

			// Only codes 1, 3, 4 and 10 print a payment line; any other payType prints none.
			if(payType==1) {
				list.add(("付款方式:现金"+"\n").getBytes("gb2312"));
			}else if(payType==3){
				list.add(("付款方式:支付宝"+"\n").getBytes("gb2312"));
			}else if(payType==4){
				list.add(("付款方式:微信"+"\n").getBytes("gb2312"));
			}else if(payType==10){
                list.add(("付款方式:储值卡"+"\n").getBytes("gb2312"));
            }

			list.add(("总金额:"+billMoney+"\n").getBytes("gb2312"));
			list.add(("收 款:"+getMoney+"\n").getBytes("gb2312"));
			list.add(("找零:"+returnMoney+"\n").getBytes("gb2312"));

			// The member block depends only on membercode being non-null; name, points and balance
			// print as "null" when those are null.
			if(membercode!=null) {
				list.add(("会员名:" + membername +"\n").getBytes("gb2312"));
				list.add(("会员号:" + membercode +"\n").getBytes("gb2312"));
				list.add(("积分:" + memberpoints +"\n").getBytes("gb2312"));
				list.add(("会员余额:" + nowmoney +"\n").getBytes("gb2312"));
			}

			list.add("--------------------------------\n".getBytes("gb2312"));
			
			// The outer check needs at least one footer field to be non-null; each field is then
			// printed only when it is not blank, so an empty string is skipped.
			if(LakalaApplication.saleSet!=null&&(LakalaApplication.saleSet.getNoteend1()!=null||LakalaApplication.saleSet.getNoteend2()!=null||LakalaApplication.saleSet.getNoteend3()!=null||LakalaApplication.saleSet.getNoteend4()!=null
					||LakalaApplication.saleSet.getNoteend5()!=null||LakalaApplication.saleSet.getNoteend6()!=null||LakalaApplication.saleSet.getNoteend7()!=null||LakalaApplication.saleSet.getNoteend8()!=null)){

				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())){
					list.add((LakalaApplication.saleSet.getNoteend1()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())){
					list.add((LakalaApplication.saleSet.getNoteend2()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())){
					list.add((LakalaApplication.saleSet.getNoteend3()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())){
					list.add((LakalaApplication.saleSet.getNoteend4()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())){
					list.add((LakalaApplication.saleSet.getNoteend5()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())){
					list.add((LakalaApplication.saleSet.getNoteend6()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())){
					list.add((LakalaApplication.saleSet.getNoteend7()+"\n").getBytes("gb2312"));
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())){
					list.add((LakalaApplication.saleSet.getNoteend8()+"\n").getBytes("gb2312"));
				}
				
			}
			
			list.add(("             谢谢惠顾").getBytes("gb2312"));
			list.add(("\n\n\n").getBytes("gb2312"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;

	}
	

	/**
	 * If the action does not resolve to exactly one service, no bind is attempted and printerDev
	 * stays null.
	 */
	private void initLakalaService() {
		Intent intent = new Intent();
		intent.setAction(LKL_SERVICE_ACTION);
		Intent eintent = createExplicitFromImplicitIntent(mActivity, intent);
		if (eintent != null) {
			Intent explicitIntent = new Intent(eintent);
			// BIND_AUTO_CREATE starts the service if needed; the printer handle arrives later
			// through conn, not from this call.
			boolean flag = mActivity.bindService(explicitIntent, conn,
					Context.BIND_AUTO_CREATE);
			if (flag)
				LogUtils.d("服务绑定成功");
			else
				LogUtils.d("服务绑定失败");
		}
	}

	// 随便获取一个设备对象，如上述获取Printer对象
	public void onDeviceConnected(AidlDeviceService deviceService) {
		// On failure the exception is logged and printerDev keeps its earlier value.
		try {
			printerDev = AidlPrinter.Stub.asInterface(deviceService
					.getPrinter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AidlPrinter getPrinterDev() {
		return printerDev;
	}

	/**
	 * Disconnection does nothing, so printerDev keeps the handle from the last connection.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			if (service != null) {
				AidlDeviceService deviceService = AidlDeviceService.Stub
						.asInterface(service);
				onDeviceConnected(deviceService);
			}

		}
	};

	/**
	 * Static, so the printer handle from whichever instance connected last is seen by every
	 * instance.
	 */
	public static AidlPrinter printerDev = null;

	/**
	 * Consumes received serial data that SerialControl queues; started once, in the first
	 * constructor.
	 */
	private class DispQueueThread extends Thread {
		private Queue<ComBean> QueueList = new LinkedList<ComBean>();

		@Override
		public void run() {
			super.run();
			// The thread sleeps after every poll, so an empty queue does not keep it busy.
			while (!isInterrupted()) {
				// poll returns null on an empty queue, so the null check skips work until data
				// arrives.
				ComBean ComData = QueueList.poll();
				if (ComData != null) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				try {
					Thread.sleep(200);// 显示性能高的话，可以把此数值调小。
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Called from the serial receive path, which runs apart from this thread.
		 */
		public synchronized void AddQueue(ComBean ComData) {
			QueueList.add(ComData);
		}
	}

	private static class SerialControl extends SerialHelper {

		public SerialControl() {
		}

		/**
		 * Runs on the serial reader, so the toast is posted to the UI thread; received bytes are
		 * decoded with the platform default charset.
		 */
		@Override
		protected void onDataReceived(final ComBean ComRecData) {
			// 数据接收处理：在串口读线程上收到，提示须在界面线程显示
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.showToastMsg(("ComBean：" + new String(ComRecData.bRec)));
				}
			});
			DispQueue.AddQueue(ComRecData);// 线程定时刷新显示(不推荐)
		}

	}

	/**
	 * Builds a test slip naming the port and baud rate as PrintCmd command chunks, ending with a
	 * paper feed, partial cut and printer reset.
	 */
	public List<byte[]> getCheckPrint(String comport, String baudrate)
			throws IOException {
		List<byte[]> list = new ArrayList<byte[]>();
		getHead("", 1, list);
		getHead("***测试小票***", 1, list);
		list.add(PrintCmd.PrintString("串口:" + comport + "\n", 1));
		list.add(PrintCmd.PrintString("波特率:" + baudrate + "\n\n\n\n\n", 1));
		PrintFeedCutpaper(list);
		return list;
	}

	/**
	 * Sets the given alignment and text size, prints one line, then resets alignment and size to 0
	 * so later lines are not affected.
	 */
	private void getHead(String s, int aligment, List<byte[]> list) {

		list.add(PrintCmd.SetAlignment(aligment));
		list.add(PrintCmd.SetSizetext(1, 1));
		list.add(PrintCmd.PrintString(s + "\n", 0));
		list.add(PrintCmd.SetAlignment(0));
		list.add(PrintCmd.SetSizetext(0, 0));

	}

	/**
	 * The feed and cut command comes before SetClean, so the printer is reset only after the slip
	 * is cut.
	 */
	private void PrintFeedCutpaper(List<byte[]> list) {

		/* 走纸 切纸 */
		list.add(PrinterCmdUtils.feedPaperCutPartial());
		/* 初始化 */
		list.add(PrintCmd.SetClean());

	}
}
