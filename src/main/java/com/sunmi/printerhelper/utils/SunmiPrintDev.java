/*
 * Prints two receipt layouts, a sale ticket and a cashier reconciliation summary, by sending
 * alignment bytes from ESCUtil and text lines through the AidlUtil singleton. Alignment is printer
 * state that lasts across printText calls, so each method centres its header, switches to left for
 * the body, and centres again for the separators or footer. The sale ticket takes its store name,
 * cashier code and optional title and footer lines from LakalaApplication and its static saleSet.
 * Both layouts end with line feeds so the paper advances past the last line.
 */
package com.sunmi.printerhelper.utils;

import android.content.Context;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.utils.OrderNumUtils;
import com.telrevia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class SunmiPrintDev {

	Context context;

	/**
	 * This field is overwritten on every getInstance call, so it only holds the most recently
	 * created object.
	 */
	private static SunmiPrintDev instance;

	public SunmiPrintDev(Context context) {
		this.context = context;
	}

	/**
	 * Sizes passed to printText; the title size is also used for the member points and balance
	 * lines so they stand out.
	 */
	private int normalTextSize = 25;
	private int titleTextSize = 30;

	/**
	 * Each call builds a fresh object and initialises the printer again, so repeated calls do not
	 * share one instance.
	 */
	public static SunmiPrintDev getInstance(Context context) {
		instance = new SunmiPrintDev(context);
		AidlUtil.getInstance().initPrinter();
		return instance;
	}

	/**
	 * 打印小票
	 */
	public void pirntPayTicket(String billno, String billMoney, String getMoney, String returnMoney, String membername, String membercode, String memberpoints, String nowmoney, ArrayList<BillOrder> orders, int payType) {
		// The store name is fetched first but is printed only when saleSet is missing or its title
		// is blank.
		String storename = LakalaApplication.getInstance().getStoreName();
		AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());

		if (LakalaApplication.saleSet != null && StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle())) {
			AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNotetitle(), titleTextSize, false, false);
		} else {
			AidlUtil.getInstance().printText(storename, titleTextSize, false, false);
		}
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);
		AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());
		// 获取系统时间
		Date d = new Date();
		// The timestamp format follows the device locale.
		String date = d.toLocaleString();
		AidlUtil.getInstance().printText(date, normalTextSize, false, false);
		AidlUtil.getInstance().printText("NO:" + billno, normalTextSize, false, false);
		AidlUtil.getInstance().printText("收银员:" + LakalaApplication.getInstance().getLastLoginCode(), normalTextSize, false, false);
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);
		AidlUtil.getInstance().printText("名称   数量   价格   小计", normalTextSize, false, false);
		// Each item then takes two lines: a numbered name, then an indented line with quantity,
		// unit price and subtotal.
		AidlUtil.getInstance().lineWrap(1);
		// A null list skips both the item lines and the total-quantity line, but an empty list
		// still prints the total.
		if (orders != null) {
			for (int i = 0; i < orders.size(); i++) {
				BillOrder bo = orders.get(i);
				// Each order must have a non-null goods object, or this line throws.
				AidlUtil.getInstance().printText(((i + 1) + "." + bo.goods.name), normalTextSize, false, false);
				AidlUtil.getInstance().printText("       " + bo.num + "   " + bo.goods.sellprice + "   " + bo.totalprice, normalTextSize, false, false);
			}
		}
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);
		if (orders != null) {
			AidlUtil.getInstance().printText("总数量:" + OrderNumUtils.getAllNum(orders), normalTextSize, false, false);
		}
		// Only codes 1, 3, 4 and 10 print a payment line (cash, Alipay, WeChat, stored-value
		// card); any other code, such as 2, prints no payment line.
		if (payType == 1) {
			AidlUtil.getInstance().printText("付款方式:现金", normalTextSize, false, false);
		} else if (payType == 3) {
			AidlUtil.getInstance().printText("付款方式:支付宝", normalTextSize, false, false);
		} else if (payType == 4) {
			AidlUtil.getInstance().printText("付款方式:微信", normalTextSize, false, false);
		} else if (payType == 10) {
			AidlUtil.getInstance().printText("付款方式:储值卡", normalTextSize, false, false);
		}
		AidlUtil.getInstance().printText("总金额:" + billMoney, normalTextSize, false, false);
		AidlUtil.getInstance().printText("收 款:" + getMoney, normalTextSize, false, false);
		AidlUtil.getInstance().printText("找零:" + returnMoney, normalTextSize, false, false);

		// Only membercode decides whether the member block is printed; a null membername or points
		// value is printed as the text "null".
		if (membercode != null) {
			AidlUtil.getInstance().printText("会员名:" + membername, normalTextSize, false, false);
			AidlUtil.getInstance().printText("会员号:" + membercode, normalTextSize, false, false);
			AidlUtil.getInstance().printText("积分:" + memberpoints, titleTextSize, false, false);
			AidlUtil.getInstance().printText("会员余额:" + nowmoney, titleTextSize, false, false);
		}
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);
		AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());

		// The outer test needs at least one of the eight footer fields to be non-null, and each
		// field is then printed only if it is not blank, so a field holding "" passes the test but
		// prints nothing.
		if (LakalaApplication.saleSet != null && (LakalaApplication.saleSet.getNoteend1() != null || LakalaApplication.saleSet.getNoteend2() != null
				|| LakalaApplication.saleSet.getNoteend3() != null || LakalaApplication.saleSet.getNoteend4() != null
				|| LakalaApplication.saleSet.getNoteend5() != null || LakalaApplication.saleSet.getNoteend6() != null
				|| LakalaApplication.saleSet.getNoteend7() != null || LakalaApplication.saleSet.getNoteend8() != null)) {
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend1(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend2(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend3(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend4(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend5(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend6(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend7(), normalTextSize, false, false);
			}
			if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())) {
				AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend8(), normalTextSize, false, false);
			}
		}
		AidlUtil.getInstance().printText("谢谢惠顾", normalTextSize, false, false);
		// Alignment is reset to left so the next print job does not start centred, and three line
		// feeds push the ticket past the cutter.
		AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());
		AidlUtil.getInstance().lineWrap(3);
	}


	/**
	 * Prints a reconciliation slip: a centred title, store, cashier and time range, then a count
	 * and amount for each payment kind, then refunds, then recharge totals.
	 */
	public void pintTicket(String storename, String userid, String cashierchecktime, String firsttime,
	                       String lasttime, int cash_number, double cash_amount, int bank_number, double bank_amount, int weixin_number, double weixin_amount,
	                       int zhifubao_number, double zhifubao_amount, int valuecard_number, double valuecard_amount, int other_number, double other_amount,
	                       int returnmoney_number, double returnmoney_amount, int order_number, double order_amount, int reject_number, double reject_amount,
	                       double recharge_total_amount, double recharge_cash_amount, double recharge_bank_amount, double recharge_weixin_amount,
	                       double recharge_zhifubao_amount, double recharge_other_amount) {
		AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
		AidlUtil.getInstance().printText("收银对账", titleTextSize, false, false);
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);

		AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());
		AidlUtil.getInstance().printText("营业门店:" + storename, normalTextSize, false, false);
		AidlUtil.getInstance().printText("收银员:" + userid, normalTextSize, false, false);
		AidlUtil.getInstance().printText("对账日期:" + cashierchecktime, normalTextSize, false, false);
		AidlUtil.getInstance().printText("首笔时间:" + firsttime, normalTextSize, false, false);
		AidlUtil.getInstance().printText("末笔时间:" + lasttime, normalTextSize, false, false);

		AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);

		AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());
		AidlUtil.getInstance().printText("现金:", normalTextSize, false, false);
		// Amounts are joined with Double.toString, so 12.5 prints as "12.5" and not "12.50".
		AidlUtil.getInstance().printText("笔数:" + cash_number + "       金额" + cash_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("银行卡:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + bank_number + "       金额" + bank_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("微信:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + weixin_number + "       金额" + weixin_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("支付宝:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + zhifubao_number + "       金额" + zhifubao_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("储值卡:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + valuecard_number + "       金额" + valuecard_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("其他支付:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + other_number + "       金额" + other_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("支出找零:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + returnmoney_number + "       金额" + returnmoney_amount, normalTextSize, false, false);
		AidlUtil.getInstance().printText("订单总计:", normalTextSize, false, false);
		AidlUtil.getInstance().printText("笔数:" + order_number + "       金额" + order_amount, normalTextSize, false, false);

		// The branch is chosen by an exact double comparison on the amount alone, so reject_amount
		// 0.0 prints the fixed no-refund text even when reject_number is non-zero.
		if (reject_amount == 0.00) {
			AidlUtil.getInstance().printText("退款笔数:无退款订单！", normalTextSize, false, false);
			AidlUtil.getInstance().printText("退款金额：退款金额为0.00！", normalTextSize, false, false);
		} else {
			AidlUtil.getInstance().printText("退款笔数:" + reject_number, normalTextSize, false, false);
			AidlUtil.getInstance().printText("退款金额:" + reject_amount, normalTextSize, false, false);
		}

		AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
		AidlUtil.getInstance().printText("-----------------------------", normalTextSize, false, false);
		AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());

		// The breakdown prints cash, bank, Alipay, WeChat and then other, which is not the
		// parameter order; a total of exactly zero prints only the no-record line.
		if (recharge_total_amount != 0.00) {
			AidlUtil.getInstance().printText("充值总金额:" + recharge_total_amount, normalTextSize, false, false);
			AidlUtil.getInstance().printText("现金充值:" + recharge_cash_amount, normalTextSize, false, false);
			AidlUtil.getInstance().printText("银行卡充值:" + recharge_bank_amount, normalTextSize, false, false);
			AidlUtil.getInstance().printText("支付宝充值:" + recharge_zhifubao_amount, normalTextSize, false, false);
			AidlUtil.getInstance().printText("微信充值:" + recharge_weixin_amount, normalTextSize, false, false);
			AidlUtil.getInstance().printText("其他充值:" + recharge_other_amount, normalTextSize, false, false);
		} else {
			AidlUtil.getInstance().printText("无相应得充值记录！", normalTextSize, false, false);
		}

		// Unlike the sale ticket, this slip leaves the printer left-aligned and feeds three lines.
		AidlUtil.getInstance().lineWrap(3);
	}
}
