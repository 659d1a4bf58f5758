/*
 * Builds receipt print jobs for an iboxpay print service and submits them: a sales receipt for one
 * bill, and a cashier reconciliation report. A lazily created shared instance holds the Android
 * Context used to look up the "iboxpay_print" system service. HeziPrintDev sends sale data through
 * createCardPrintReceiptTask4CardHolder, and PrintCashCheckDetails sends report totals through
 * printCashCheck. Each resulting PrintJobInfo goes to printLocaleJob together with the shared
 * status callback, which logs a message for four status codes. The store title and footer lines
 * come from LakalaApplication.saleSet when it holds them.
 */
package com.garrevan;

import android.content.Context;
import android.os.RemoteException;

import com.iboxpay.print.IPrintJobStatusCallback;
import com.iboxpay.print.PrintManager;
import com.iboxpay.print.model.CharacterParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.SellLogRela;
import com.telrevia.utils.OrderNumUtils;
import com.telrevia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeziPrint {
	/**
	 * Context used only for getSystemService lookups; on the shared instance it is whichever
	 * Context was passed when that instance was created.
	 */
	private Context mContext;
	/**
	 * Shared instance, package-visible. getInstance sets it and reload clears it.
	 */
	static HeziPrint instance;
/**
 * Only stores the Context; calling it directly gives an object separate from the shared instance.
 */
public HeziPrint(Context ctx){
	mContext=ctx;
}
/**
 * Replaces the shared instance with one built from ctx and returns it, or null if creation threw.
 */
public static HeziPrint reload(Context ctx) {
	if (instance != null) {
		// Clearing first makes getInstance build a new object with ctx instead of returning the
		// old one, which holds the earlier Context.
		instance = null;
	}
	HeziPrint dev = null;
	try {
		dev = getInstance(ctx);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return dev;
}

/**
 * Lazy accessor: ctx is used only when no instance exists yet, so a later call with another
 * Context still gets the first one. On a constructor exception it returns null.
 */
public static HeziPrint getInstance(Context ctx) {
	if (instance == null) {
		try {
			instance = new HeziPrint(ctx);
		} catch (Exception e) {
			e.printStackTrace();
			instance = null;
		}
	}
	return instance;
}

/**
 * 打印收银对账单
 * @param storename    营业门店
 * @param userid    收银员（帐号）
 * @param cashierchecktime	对账日期
 * @param firsttime	首笔时间
 * @param lasttime	末笔时间
 * @param cash_number	现金笔数
 * @param cash_amount	现金金额
 * @param bank_number	银行卡笔数
 * @param bank_amount	银行卡金额
 * @param weixin_number	微信笔数
 * @param weixin_amount	微信金额
 * @param zhifubao_number	支付宝笔数
 * @param zhifubao_amount	支付宝金额
 * @param valuecard_number	储值卡笔数
 * @param valuecard_amount	储值卡金额
 * @param other_number	其他支付笔数
 * @param other_amount	其他支付金额
 * @param returnmoney_number	支出找零笔数
 * @param returnmoney_amount	支出找零金额
 * @param order_number	订单总计笔数
 * @param order_amount	订单总计金额
 * @param reject_number	退款笔数
 * @param reject_amount	退款金额
 * @param recharge_total_amount	充值总计金额
 * @param recharge_cash_amount 充值现金
 * @param recharge_bank_amount 充值银行卡
 * @param recharge_weixin_amount 充值微信
 * @param recharge_zhifubao_amount 充值支付宝
 * @param recharge_other_amount 充值其他
 */
public PrintJobInfo printCashCheck(String storename,String userid,String cashierchecktime,String firsttime,String lasttime,
		int cash_number,double cash_amount,int bank_number,double bank_amount,int weixin_number, double weixin_amount, 
		int zhifubao_number, double zhifubao_amount, int valuecard_number,double valuecard_amount,int other_number, 
		double other_amount,int returnmoney_number, double returnmoney_amount, int order_number,double order_amount, 
		int reject_number, double reject_amount,double recharge_total_amount,double recharge_cash_amount,
		double recharge_bank_amount, double recharge_weixin_amount,double recharge_zhifubao_amount,double recharge_other_amount){
	PrintJobInfo receiptTask = new PrintJobInfo();//打印对账信息
	// Any exception stops adding items and is only logged; the job built so far is still returned,
	// so a caller may print a cut-off report.
	try{
	// The title alone uses CharacterParams(1, 2); every other line uses the default
	// CharacterParams().
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"              收银对账单\n", new CharacterParams(1, 2)));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"--------------------------------\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"营业门店:"+storename+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"收银员:"+userid+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"对账日期:"+cashierchecktime+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"首笔时间:"+firsttime+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"末笔时间:"+lasttime+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"--------------------------------\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"现金:"+"\n", new CharacterParams()));
	// Amounts are doubles joined as text, so they use Double.toString: 12.5 prints "12.5", not
	// "12.50", and 10000000.0 prints "1.0E7".
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+cash_number+"       "+"金额"+cash_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"银行卡:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+bank_number+"       "+"金额"+bank_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"微信:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+weixin_number+"       "+"金额"+weixin_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"支付宝:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+zhifubao_number+"       "+"金额"+zhifubao_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"储值卡:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+valuecard_number+"       "+"金额"+valuecard_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"其他支付:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+other_number+"       "+"金额"+other_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"支出找零:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+returnmoney_number+"       "+"金额"+returnmoney_amount+"\n", new CharacterParams()));
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"订单总计:"+"\n", new CharacterParams()));
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"笔数:"+order_number+"       "+"金额"+order_amount+"\n", new CharacterParams()));
	
	// The branch is chosen by amount, not count: reject_number 2 with reject_amount 0 prints the
	// fixed no-refund text and never shows the 2.
	if (reject_amount==0) {
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"退款笔数:无退款订单！\n", new CharacterParams()));
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"退款金额：退款金额为0.00！\n", new CharacterParams()));
	}else {
        receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"退款笔数:"+reject_number+"\n", new CharacterParams()));
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"退款金额:"+reject_amount+"\n", new CharacterParams()));
	}	
	
	receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
			"--------------------------------\n", new CharacterParams()));
	// The per-channel recharge lines print only when the total is non-zero. With total 0 and cash
	// 50, only the no-recharge text appears and the 50 is dropped.
	if (recharge_total_amount!=0) {
		// A failure here is logged and the report keeps the recharge lines added before it.
		try {
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"充值总金额:"+recharge_total_amount+"\n\n", new CharacterParams()));
	
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"现金充值:"+recharge_cash_amount+"\n", new CharacterParams()));
		
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"银行卡充值:"+recharge_bank_amount+"\n", new CharacterParams()));
		
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"支付宝充值:"+recharge_zhifubao_amount+"\n", new CharacterParams()));
		
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"微信充值:"+recharge_weixin_amount+"\n", new CharacterParams()));
		
		// Both recharge branches end with three newlines, which closes the report with blank
		// lines.
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"其他充值:"+recharge_other_amount+"\n\n\n", new CharacterParams()));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	else {
		try {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"无相应得充值记录！\n\n\n", new CharacterParams()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return receiptTask;
	
}
/**
 * 打印信息
 * @param billno
 * @param billMoney
 * @param getMoney
 * @param returnMoney
 * @param membername
 * @param membercode
 * @param memberpoints
 * @param nowmoney
 * @param orders
 * @param payType
 */
public void HeziPrintDev(String billno, String billMoney,String getMoney, String returnMoney,String membername, String membercode,String memberpoints, String nowmoney,ArrayList<BillOrder> orders,int payType) {
	// Looks up the print service by its string name and casts it. No null check is made on the
	// result.
	PrintManager mPrintManager = (PrintManager) mContext.getSystemService("iboxpay_print");
	// Passes null for printcontents, list and sellLogRelas, which the builder never reads. Status
	// updates go to the shared callback.
	mPrintManager.printLocaleJob(createCardPrintReceiptTask4CardHolder(billno,billMoney,getMoney,returnMoney,membername,membercode,memberpoints,nowmoney,null,orders,null,null,payType),mCardTaskCardHolderCallback);
}

public void PrintCashCheckDetails(String storename,String userid,String cashierchecktime,String firsttime,String lasttime,
		int cash_number,double cash_amount,int bank_number,double bank_amount,int weixin_number, double weixin_amount, 
		int zhifubao_number, double zhifubao_amount, int valuecard_number,double valuecard_amount,int other_number, 
		double other_amount,int returnmoney_number, double returnmoney_amount, int order_number,double order_amount, 
		int reject_number, double reject_amount,double recharge_total_amount,double recharge_cash_amount,
		double recharge_bank_amount, double recharge_weixin_amount,double recharge_zhifubao_amount,double recharge_other_amount) {
	// Forwards every argument unchanged and in the same order to printCashCheck, then submits the
	// job with the same callback used for sales receipts.
	PrintManager mPrintManager = (PrintManager) mContext.getSystemService("iboxpay_print");
	mPrintManager.printLocaleJob(printCashCheck(storename,userid,cashierchecktime,firsttime,lasttime,
			 cash_number,cash_amount,bank_number,bank_amount,weixin_number, weixin_amount, 
			 zhifubao_number, zhifubao_amount, valuecard_number,valuecard_amount,other_number, 
			 other_amount,returnmoney_number, returnmoney_amount, order_number,order_amount, 
			 reject_number, reject_amount,recharge_total_amount,recharge_cash_amount,
			 recharge_bank_amount, recharge_weixin_amount,recharge_zhifubao_amount,recharge_other_amount),mCardTaskCardHolderCallback);
}

	
/**
 * Binder callback shared by both print paths; as an AIDL Stub it may be invoked on a binder
 * thread. It only writes to standard output, and taskId is ignored.
 */
public IPrintJobStatusCallback mCardTaskCardHolderCallback = new IPrintJobStatusCallback.Stub() {
	@Override
	public void onPrintJobStatusChange(final int status,String taskId ) throws RemoteException
	{
		  switch (status)
          {
              // The logged texts mark 0 as success, -1 as failure, 4 as out of paper and 1 as
              // started; any other status is ignored silently.
              case 0:
          	System.out.println("-----------打印任务成功！");
              break;
              case -1:	            	
            	System.out.println("---------------打印任务失败");
              break;
              case 4:
          	System.out.println("-------------打印任务缺纸");
              break;
              case 1:
            	  System.out.println("------------打印任务开始");
              break;
              default:
              break;
          }
	}
};

	/**
	 * Builds a sales receipt in this order: store title, time, bill number, cashier, item table,
	 * total quantity, payment type, amounts, member block, footer lines and a thank-you line. Any
	 * exception is logged and the partly built job is returned.
	 */
	private PrintJobInfo createCardPrintReceiptTask4CardHolder(String billno, String billMoney,String getMoney, String returnMoney,String membername, String membercode,String memberpoints, String nowmoney,String [] printcontents,ArrayList<BillOrder> orders,ArrayList<PaymentDetail> list,List<SellLogRela> sellLogRelas,int payType ) {
		PrintJobInfo receiptTask = new PrintJobInfo();

		try {
			String storename;
			// The title is the configured note title when saleSet exists and that title is not
			// blank; otherwise it is the application's store name.
			if (LakalaApplication.saleSet != null && StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle())) {
				storename = LakalaApplication.saleSet.getNotetitle();
			} else {
				storename = LakalaApplication.getInstance().getStoreName();
			}

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"              "+storename+"\n", new CharacterParams(1, 2)));
			
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"--------------------------------\n", new CharacterParams()));


			Date d = new Date();
			// The printed time is the moment the job is built, not the bill's time. Its format
			// follows the device's default locale.
			String date = d.toLocaleString();
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(date
					+ "\n", new CharacterParams()));

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("NO:"+billno
					+ "\n", new CharacterParams()));
			// The cashier comes from the application's last login code, not from a parameter.
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("收银员:"+LakalaApplication.getInstance().getLastLoginCode()
					+ "\n", new CharacterParams()));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"--------------------------------\n", new CharacterParams()));
			
			
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"名称     数量     价格     小计\n", new CharacterParams()));
			
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"\n", new CharacterParams()));
			// Each order prints two lines: a name numbered from 1 (i=0 gives "1."), then quantity,
			// unit sell price and line total separated by fixed runs of spaces. A null goods field
			// throws, and the outer catch leaves the receipt cut off at that item.
			if(orders!=null){
				for (int i=0;i<orders.size();i++) {
					BillOrder bo=orders.get(i);
					
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							(i+1)+"."+bo.goods.name+"\n", new CharacterParams()));
					
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							"   "+bo.num+"         "
							+bo.goods.sellprice+"        "
							+bo.totalprice+"\n", new CharacterParams()));
				}
			}

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"--------------------------------\n", new CharacterParams()));
			// Total quantity is printed only when an order list was given; getAllNum computes it
			// from the list.
			if (orders != null){
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
						"总数量:" + OrderNumUtils.getAllNum(orders) + "\n", new CharacterParams()));
			}

			// Only payType 1, 3, 4 and 10 get a payment line (cash, Alipay, WeChat, stored-value
			// card). Any other value, such as 2, prints no payment method.
			if (payType == 1){
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
						"付款方式:现金" + "\n", new CharacterParams()));
			}
			else if (payType == 3){
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
						"付款方式:支付宝" + "\n", new CharacterParams()));
			}
			else if (payType == 4){
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
						"付款方式:微信" + "\n", new CharacterParams()));
			}
			else if (payType == 10){
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
						"付款方式:储值卡" + "\n", new CharacterParams()));
			}

			
			// The money values are printed exactly as the caller formatted the strings.
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"总金额:" + billMoney + "\n", new CharacterParams()));
			
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"收 款:" + getMoney + "\n", new CharacterParams()));
			
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("找零:" + returnMoney
					+ "\n", new CharacterParams()));
			
			

			// The member block depends only on membercode being non-null. Name, points or balance
			// that are null print as the text "null" through string concatenation.
			if (membercode != null) {
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo("会员名:" + membername
						+ "\n", new CharacterParams()));
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo("会员号:" + membercode
						+ "\n", new CharacterParams()));
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo("积分:" + memberpoints
						+ "\n", new CharacterParams()));
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo("会员余额:" + nowmoney
						+ "\n", new CharacterParams()));
			}

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"--------------------------------\n", new CharacterParams()));

				// The outer test needs at least one of the eight footer lines to be non-null. Each
				// line is still printed only if isNotBlank, in order 1 to 8, so empty or blank
				// lines are skipped.
				if (LakalaApplication.saleSet != null && (LakalaApplication.saleSet.getNoteend1() != null || LakalaApplication.saleSet.getNoteend2() != null
						|| LakalaApplication.saleSet.getNoteend3() != null || LakalaApplication.saleSet.getNoteend4() != null || LakalaApplication.saleSet.getNoteend5() != null
						|| LakalaApplication.saleSet.getNoteend6() != null || LakalaApplication.saleSet.getNoteend7() != null || LakalaApplication.saleSet.getNoteend8() != null))
			{
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend1() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend2() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend3() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend4() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend5() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend6() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend7() + "\n",new CharacterParams()));
				}
				if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())){
					receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
							LakalaApplication.saleSet.getNoteend8() + "\n",new CharacterParams()));
				}
			}


			// The thank-you line has no newline of its own; the next item's four newlines end it
			// and feed blank paper after it.
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"             谢谢惠顾", new CharacterParams()));

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"\n\n" + "\n\n", new CharacterParams()));	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even when building failed partway, so HeziPrintDev always submits some job.
		return receiptTask;

	}
}
