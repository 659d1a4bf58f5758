/*
 * Formats sales receipts and cashier reconciliation slips as text and writes them to a printer
 * output stream, mixing the text with alignment and line-feed calls from OubaMaPrintUnits.
 * PrintTicket reads the store title and footer lines from the static LakalaApplication.saleSet and
 * application instance, then lays out the items and totals it is given. PrintCashCheck prints the
 * counts and amounts it receives for each payment method. Both send every piece of text through
 * sendData, which adds no line ending, so each line ends with an embedded "\n" or a following
 * lineFree call.
 */
package com.garrevan;

import android.content.Context;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.SellLogRela;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.StringUtils;
import com.renrario.obm.OubaMaPrintUnits;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OubaMaPrint
{
	Context context;
	public OubaMaPrint(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Prints the header, numbered item lines, payment totals, an optional member block, the
	 * configured footers and a closing line. Any exception is caught and logged, so a receipt
	 * already partly written to the stream stays as it is and the caller sees a normal return.
	 */
	public void PrintTicket(OutputStream os,String billno,String billMoney,String getMoney,String returnMoney,
			String membername,String membercode,String memberpoints,String nowmoney,String[] attachs,ArrayList<BillOrder> ListOB,ArrayList<PaymentDetail> ListPayDetail,List<SellLogRela> linecash,int archive)
	{
		try {
			String storename;
			// The title is the configured note title when settings exist and it is not blank;
			// otherwise it falls back to the application's store name.
			if(LakalaApplication.saleSet != null && StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle()))
			{
				storename = LakalaApplication.saleSet.getNotetitle();
			}
			else
			{
				storename = LakalaApplication.getInstance().getStoreName();
			}
			
			// The title is written between the two setAlignment calls, so only the title gets mode
			// 1 and the lines after it get mode 0.
			OubaMaPrintUnits.setAlignment(os, 1); 
			sendData(storename+"\n", os);
	    	
	    	OubaMaPrintUnits.setAlignment(os, 0); 
	        
			sendData("--------------------------------\n", os);
			// This is the time of printing, not a time carried by the bill.
			String time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
			sendData("时间 ："+time+"\n", os);
			sendData("收银员 ："+LakalaApplication.getInstance().getLastLoginCode()+"\n", os);
			sendData("--------------------------------\n", os);

			sendData("名称     数量     价格     小计\n",os);
			// A null list prints only the column header row. Items are numbered from 1, so the
			// first BillOrder appears as "1.<name>".
			if (ListOB != null) {
				for (int i = 0; i < ListOB.size(); i++) {
						BillOrder bo = ListOB.get(i);
						sendData((i + 1)+"."+bo.goods.name+"\n", os);
						// The columns are separated by fixed runs of spaces, so they line up only
						// when the values have similar widths. For example, quantity 2, price 3.5
						// and total 7.0 give "   2         3.5        7.0".
						sendData("   "+bo.num+"         "+bo.goods.sellprice+"        "+bo.totalprice+"\n", os);
				}
			}
			LogUtils.v("走到商品详情上面");
			// From here on the text has no "\n", and each line is ended by the lineFree call after
			// it.
			sendData("--------------------------------", os);
			OubaMaPrintUnits.lineFree(os);
			LogUtils.v("走到商品详情下面");

			sendData("总金额:" + billMoney,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("收 款:" + getMoney,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("找零:" + returnMoney,os);
			OubaMaPrintUnits.lineFree(os);
			// The member block depends only on membercode. If any of the other member strings is
			// null, Java string concatenation prints the word "null" on the slip.
			if(membercode != null)
			{
				sendData("会员名:" + membername,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("会员号:" + membercode,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("积分:" + memberpoints,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("会员余额:" + nowmoney,os);
				OubaMaPrintUnits.lineFree(os);
			}
			sendData("--------------------------------", os);
			OubaMaPrintUnits.lineFree(os);
			// The outer test passes when any of the eight footers is non-null. Each footer is then
			// checked with isNotBlank on its own, so footers that are null or fail that check are
			// skipped and do not leave gaps.
			if(LakalaApplication.saleSet != null && (LakalaApplication.saleSet.getNoteend1() != null || LakalaApplication.saleSet.getNoteend2() != null
					|| LakalaApplication.saleSet.getNoteend3() != null || LakalaApplication.saleSet.getNoteend4() != null|| LakalaApplication.saleSet.getNoteend5() != null
					|| LakalaApplication.saleSet.getNoteend6() != null || LakalaApplication.saleSet.getNoteend7() != null|| LakalaApplication.saleSet.getNoteend8() != null))
			{
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1()))
				{
					sendData(LakalaApplication.saleSet.getNoteend1(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2()))
				{
					sendData(LakalaApplication.saleSet.getNoteend2(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3()))
				{
					sendData(LakalaApplication.saleSet.getNoteend3(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4()))
				{
					sendData(LakalaApplication.saleSet.getNoteend4(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5()))
				{
					sendData(LakalaApplication.saleSet.getNoteend5(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6()))
				{
					sendData(LakalaApplication.saleSet.getNoteend6(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7()))
				{
					sendData(LakalaApplication.saleSet.getNoteend7(), os);
					OubaMaPrintUnits.lineFree(os);
				}
				if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8()))
				{
					sendData(LakalaApplication.saleSet.getNoteend8(), os);
					OubaMaPrintUnits.lineFree(os);
				}
			}
			
			sendData("             谢谢惠顾", os);
			OubaMaPrintUnits.lineFree(os);
			OubaMaPrintUnits.lineFree(os);
			OubaMaPrintUnits.lineFree(os);
			OubaMaPrintUnits.lineFree(os);
			// flush runs only when every earlier step succeeded, because an exception jumps
			// straight to the catch.
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.v("打印异常："+e);
		}
	}
	
	
	/**
	 * Prints the reconciliation slip. Amounts are doubles joined to the text with Java's default
	 * conversion, so 100 prints as "100.0" and 12.5 as "12.5", not as two fixed decimals.
	 */
	public void PrintCashCheck(OutputStream os, String storename,
			String userid, String cashierchecktime, String firsttime,
			String lasttime, int cash_number, double cash_amount,
			int bank_number, double bank_amount, int weixin_number,
			double weixin_amount, int zhifubao_number, double zhifubao_amount,
			int valuecard_number, double valuecard_amount, int other_number,
			double other_amount, int returnmoney_number,
			double returnmoney_amount, int order_number, double order_amount,
			int reject_number, double reject_amount, double recharge_total_amount,
			double recharge_cash_amount, double recharge_bank_amount,
			double recharge_weixin_amount, double recharge_zhifubao_amount,
			double recharge_other_amount) {
		try {
			OubaMaPrintUnits.setAlignment(os, 1); 
			sendData("收银对账单",os);
			OubaMaPrintUnits.lineFree(os);
			OubaMaPrintUnits.setAlignment(os, 0);
			sendData("营业门店:"+storename,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("收银员:"+userid,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("对账日期:"+cashierchecktime,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("首笔时间:"+firsttime,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("末笔时间:"+lasttime,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("--------------------------------",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("现金:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+cash_number+"       金额"+cash_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("银行卡:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+bank_number+"       金额"+bank_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("微信:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+weixin_number+"       金额"+weixin_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("支付宝:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+zhifubao_number+"       金额"+zhifubao_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("储值卡:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+valuecard_number+"       金额"+valuecard_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("其他支付:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+other_number+"       金额"+other_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("支出找零:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+returnmoney_number+"       金额"+returnmoney_amount,os);
			OubaMaPrintUnits.lineFree(os);
			sendData("订单总计:",os);
			OubaMaPrintUnits.lineFree(os);
			sendData("笔数:"+order_number+"       金额"+order_amount,os);
			OubaMaPrintUnits.lineFree(os);		
			// The branch depends only on an exact comparison of the amount with zero, so
			// reject_number is not printed whenever reject_amount is exactly 0.0.
			if(reject_amount == 0.00){
				sendData("退款笔数:无退款订单！",os);
				OubaMaPrintUnits.lineFree(os);
				sendData("退款金额：退款金额为0.00！",os);
				OubaMaPrintUnits.lineFree(os);
			}else{
				sendData("退款笔数:"+reject_number,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("退款金额:"+reject_amount,os);
				OubaMaPrintUnits.lineFree(os);
			}
			sendData("--------------------------------",os);
			OubaMaPrintUnits.lineFree(os);
			// The recharge breakdown is printed only when the total is nonzero. It lists Alipay
			// before WeChat, which is not the parameter order.
			if(recharge_total_amount != 0.0){
				sendData("充值总金额:"+recharge_total_amount,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("现金充值:"+recharge_cash_amount,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("银行卡充值:"+recharge_bank_amount,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("支付宝充值:"+recharge_zhifubao_amount,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("微信充值:"+recharge_weixin_amount,os);
				OubaMaPrintUnits.lineFree(os);
				sendData("其他充值:"+recharge_other_amount,os);
				OubaMaPrintUnits.lineFree(os);
			}else{
				sendData("无相应得充值记录！",os);
				OubaMaPrintUnits.lineFree(os);
			}
			OubaMaPrintUnits.lineFree(os);
			OubaMaPrintUnits.lineFree(os);
			OubaMaPrintUnits.lineFree(os);
			os.flush();
		} catch (Exception e) {
			// Unlike PrintTicket, this method only prints the stack trace and does not log through
			// LogUtils.
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the text as GBK, which covers the Chinese labels, and writes the whole byte array.
	 * An IOException is caught here, including the UnsupportedEncodingException subclass, so later
	 * writes in the caller still go ahead. A null string throws a NullPointerException, which this
	 * catch does not handle, so it reaches the caller's catch block.
	 */
	public void sendData(String sendData, OutputStream os) {
		try {
			byte[] sdData = sendData.getBytes("gbk");
			os.write(sdData, 0, sdData.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
