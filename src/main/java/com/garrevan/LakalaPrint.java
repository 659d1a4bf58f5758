/*
 * Prints sales receipts and cashier reconciliation slips on a device printer reached through a
 * bound remote service. bindService must run first: the connection callback asks the device
 * service for its printer and stores the proxy in printerDev, which both print methods then use.
 * Each print method builds a list of PrintItemObj rows in print order inside an anonymous
 * ArrayList initializer and hands it to printText with a listener. The listener's callbacks are
 * empty, so results are not reported back.
 */
package com.garrevan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.MemberInfo;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.OrderNumUtils;
import com.telrevia.utils.PrintUtil;
import com.telrevia.utils.StringUtils;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds receipt layouts and sends them to the printer of the device service, which is reached
 * through a service bound by action name (resolved to its component).
 */
public class LakalaPrint {

    /**
     * Action name that bindService resolves to a concrete service component before binding.
     */
    public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";
    /**
     * Stays null until onDeviceConnected succeeds; both print methods call it without checking.
     */
    public AidlPrinter printerDev = null;
    Context context;

    public LakalaPrint(Context context) {
        this.context = context;
    }

    /**
     * Binds asynchronously: printerDev is only set later, when onServiceConnected runs.
     */
    public void bindService() {
        Intent intent = new Intent();
        intent.setAction(LKL_SERVICE_ACTION);
        // 5.0起服务须用显式意图绑定：按动作查出服务组件
        Intent explicitIntent = PrintUtil.createExplicitFromImplicitIntent(context, intent);
        // If no component matches the action, nothing is bound and printerDev stays null.
        if (explicitIntent != null) {
            context.bindService(explicitIntent, conn, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * onServiceDisconnected does nothing, so printerDev keeps the old proxy after the service goes
     * away.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {


        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            if (serviceBinder != null) {
                // Wraps the raw binder in the device service interface so getPrinter can be called
                // on it.
                AidlDeviceService serviceManager = AidlDeviceService.Stub
                        .asInterface(serviceBinder);
                onDeviceConnected(serviceManager);
            }

        }
    };

    /**
     * Public so it can be called with a device service obtained another way. Any failure while
     * fetching the printer is printed and swallowed, leaving printerDev unchanged.
     */
    public void onDeviceConnected(AidlDeviceService deviceService) {
        try {
            printerDev = AidlPrinter.Stub.asInterface(deviceService.getPrinter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印销售小票：名称、数量、价格、小计
     */
    public void printTicketInfo(final String billno, final ArrayList<BillOrder> billOrders, final double saleAmount, final DecimalFormat format, final double payAmount, final double inputTotalMoney, final MemberInfo memberinfo, final double disAccount, final int payType) {
        // 编辑要打印的信息
        try {
            // The double-brace initializer reads the method's parameters, which is why they are
            // declared final. A null printerDev throws inside this try, and the catch prints the
            // exception.
            printerDev.printText(new ArrayList<PrintItemObj>() {
                {
                    String storename;
                    // A non-blank note title from the sale settings takes priority over the
                    // application's store name.
                    if (LakalaApplication.saleSet != null && StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle())) {
                        storename = LakalaApplication.saleSet.getNotetitle();
                    } else {
                        storename = LakalaApplication.getInstance().getStoreName();
                    }

                    add(new PrintItemObj(storename, 18, false,
                            PrintItemObj.ALIGN.CENTER));//第一个参数为文字内容，
                    //第二个参数为字体大小，第三个参数表示是否需要加粗，
                    // 第四个参数是枚举类型，代表对齐方式，
                    // 第五个参数为设置打印的文字是否需要增加下划线，
                    // 第六个参数可设置是否需要单独成行打印，可设置为true或者false

                    add(new PrintItemObj("--------------------------------", 8));

                    // 打印日期、单号

                    Date now = new Date();
                    // The time is taken when printing runs, not from the bill, and is formatted
                    // with the device locale.
                    String date = now.toLocaleString();

                    add(new PrintItemObj(date, 8, false,
                            PrintItemObj.ALIGN.LEFT));
                    add(new PrintItemObj("NO:" + billno, 8, false,
                            PrintItemObj.ALIGN.LEFT));

                    add(new PrintItemObj("--------------------------------", 8));


                    add(new PrintItemObj("名称     数量     价格     小计", 8));
                    // Blank row whose last argument is true, so it prints on a line of its own
                    // under the header.
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));

                    // With null billOrders, the item rows and the total quantity line are left
                    // out, but the totals still print.
                    if (billOrders != null) {
                        for (int i = 0; i < billOrders.size(); i++) {
                            BillOrder bo = billOrders.get(i);

                            // Items are numbered from 1. The name is on one line and quantity,
                            // unit price and subtotal are on the next, separated by fixed runs of
                            // spaces rather than padded to column widths.
                            add(new PrintItemObj(((i + 1) + "." + bo.goods.name), 8));
                            add(new PrintItemObj(("   " + (bo.num) + "         " + bo.goods.sellprice + "        " + bo.totalprice), 8));
                        }
                    }

                    add(new PrintItemObj("--------------------------------", 8));

                    if (billOrders != null) {
                        // Total quantity comes from OrderNumUtils over all bill orders, not from
                        // counting rows.
                        add(new PrintItemObj("总数量:" + OrderNumUtils.getAllNum(billOrders), 8));
                    }


                    // 打印总计

                    if (payType == 1) {
                        add(new PrintItemObj("付款方式:现金", 8));
                    } else if (payType == 3) {
                        add(new PrintItemObj("付款方式:支付宝", 8));
                    } else if (payType == 4) {
                        add(new PrintItemObj("付款方式:微信", 8));
                    } else if (payType == 10) {
                        add(new PrintItemObj("付款方式:储值卡", 8));
                    }
                    add(new PrintItemObj("总金额:" + MathUtils.getFormat(saleAmount, format), 8));
                    // Amount received is payAmount plus inputTotalMoney, added before formatting.
                    add(new PrintItemObj("收 款:" + (MathUtils.getFormat(payAmount + inputTotalMoney, format)), 8));
                    // Change is the formatted cash given minus the formatted sale amount, parsed
                    // back to doubles. For example, if they format as 20.00 and 18.50, the result
                    // 1.5 prints with Java's default double text as "1.5". The value is negative
                    // when cash given is less than the sale.
                    add(new PrintItemObj("找零:" + (Double.valueOf(MathUtils.getFormat(inputTotalMoney, format)) - Double.valueOf((MathUtils.getFormat(saleAmount, format)))), 8));

                    if (memberinfo != null) {
                        add(new PrintItemObj("会员名:" + memberinfo.getName(), 8));
                        add(new PrintItemObj("会员号:" + memberinfo.getCode(), 8));
                        add(new PrintItemObj("积分:" + memberinfo.getTotalpoint(), 8));
                        // Balance shown is the member's current money minus disAccount, printed as
                        // a raw double.
                        add(new PrintItemObj("会员余额:" + (memberinfo.getNowmoney() - disAccount), 8));
                    }

                    add(new PrintItemObj("--------------------------------", 8));

                    if (LakalaApplication.saleSet != null) {
                        // The footer block is entered only if at least one of the eight end lines
                        // is non-null. Each line is printed in order only when it is not blank, so
                        // lines that are all whitespace print nothing.
                        if (!(LakalaApplication.saleSet.getNoteend1() == null && LakalaApplication.saleSet.getNoteend2() == null
                                && LakalaApplication.saleSet.getNoteend3() == null && LakalaApplication.saleSet.getNoteend4() == null
                                && LakalaApplication.saleSet.getNoteend5() == null && LakalaApplication.saleSet.getNoteend6() == null
                                && LakalaApplication.saleSet.getNoteend7() == null && LakalaApplication.saleSet.getNoteend8() == null)) {
                            //打印小票的末尾语

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend1(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend2(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend3(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend4(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend5(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend6(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend7(), 8));
                            }

                            if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())) {
                                add(new PrintItemObj(LakalaApplication.saleSet.getNoteend8(), 8));
                            }
                        }
                    }
                    // The centered thank-you line always prints, whether or not footer lines
                    // exist.
                    add(new PrintItemObj("谢谢惠顾", 8, false,
                            PrintItemObj.ALIGN.CENTER));



                    // Three blank rows, each on its own line, end the receipt.
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));

                }
            }, new AidlPrinterListener.Stub() {
                // Completion and error codes are ignored, so a failed print shows nothing to the
                // user.
                @Override
                public void onPrintFinish() throws RemoteException {

                }

                @Override
                public void onError(int i) throws RemoteException {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a reconciliation slip from precomputed totals. Most channels pass a count and an
     * amount as a pair. Amounts are concatenated as raw doubles, not through a DecimalFormat, so
     * 12.5 prints as "12.5".
     */
    public void cashCheckPrint(final String storename, final String userid, final String cashierchecktime, final String firsttime, final String lasttime,
                               final int cash_number, final double cash_amount, final int bank_number, final double bank_amount, final int weixin_number, final double weixin_amount,
                               final int zhifubao_number, final double zhifubao_amount, final int valuecard_number, final double valuecard_amount, final int other_number, final double other_amount,
                               final int returnmoney_number, final double returnmoney_amount, final int order_number, final double order_amount, final int reject_number, final double reject_amount,
                               final double recharge_total_amount, final double recharge_cash_amount, final double recharge_bank_amount, final double recharge_weixin_amount, final double recharge_zhifubao_amount, final double recharge_other_amount) {
        try {
            // Only RemoteException is caught below, so a null printerDev throws a
            // NullPointerException to the caller.
            printerDev.printText(new ArrayList<PrintItemObj>() {
                {


                    // The title uses size 10, larger than the size 8 used for the body rows.
                    add(new PrintItemObj("收银对账", 10, false,
                            PrintItemObj.ALIGN.CENTER));

                    add(new PrintItemObj("--------------------------------", 8));

                    // The three-argument constructor sets text, size and bold only, leaving
                    // alignment to the default.
                    add(new PrintItemObj("营业门店:" + storename, 8, false));
                    add(new PrintItemObj("收银员:" + userid, 8, false));
                    add(new PrintItemObj("对账日期:" + cashierchecktime, 8, false));
                    add(new PrintItemObj("首笔时间:" + firsttime, 8, false));
                    add(new PrintItemObj("末笔时间:" + lasttime, 8, false));
                    add(new PrintItemObj("--------------------------------", 8));
                    add(new PrintItemObj("现金：", 8, false));
                    add(new PrintItemObj("笔数:" + cash_number + "       金额" + cash_amount, 8, false));
                    add(new PrintItemObj("银行卡：", 8, false));
                    add(new PrintItemObj("笔数:" + bank_number + "       金额" + bank_amount, 8, false));
                    add(new PrintItemObj("微信：", 8, false));
                    add(new PrintItemObj("笔数:" + weixin_number + "       金额" + weixin_amount, 8, false));
                    add(new PrintItemObj("支付宝：", 8, false));
                    add(new PrintItemObj("笔数:" + zhifubao_number + "       金额" + zhifubao_amount, 8, false));
                    add(new PrintItemObj("储值卡：", 8, false));
                    add(new PrintItemObj("笔数:" + valuecard_number + "       金额" + valuecard_amount, 8, false));
                    add(new PrintItemObj("其他支付：", 8, false));
                    add(new PrintItemObj("笔数:" + other_number + "       金额" + other_amount, 8, false));
                    add(new PrintItemObj("支出找零：", 8, false));
                    add(new PrintItemObj("笔数:" + returnmoney_number + "       金额" + returnmoney_amount, 8, false));
                    add(new PrintItemObj("订单总计：", 8, false));
                    add(new PrintItemObj("笔数:" + order_number + "       金额" + order_amount, 8, false));
                    // Only the refund count decides this branch. When it is 0, reject_amount is
                    // not printed and a fixed "no refunds" text appears instead.
                    if (reject_number == 0) {
                        add(new PrintItemObj("退款笔数:无退款订单！", 8, false));
                        add(new PrintItemObj("退款金额：退款金额为0.00！", 8, false));
                    } else {
                        add(new PrintItemObj("退款笔数:" + reject_number, 8, false));
                        add(new PrintItemObj("退款金额:" + reject_amount, 8, false));
                    }
                    add(new PrintItemObj("--------------------------------", 8));
                    // Recharge details print only when the total is not exactly 0.0. Otherwise the
                    // breakdown amounts are ignored and a single "no records" line prints.
                    if (recharge_total_amount != 0) {
                        add(new PrintItemObj("充值总金额:" + recharge_total_amount, 8, false));
                        add(new PrintItemObj("现金充值:" + recharge_cash_amount, 8, false));
                        add(new PrintItemObj("银行卡充值:" + recharge_bank_amount, 8, false));
                        // The printed order here is cash, bank, Alipay, WeChat, other, which
                        // differs from the parameter order.
                        add(new PrintItemObj("支付宝充值:" + recharge_zhifubao_amount, 8, false));
                        add(new PrintItemObj("微信充值:" + recharge_weixin_amount, 8, false));
                        add(new PrintItemObj("其他充值:" + recharge_other_amount, 8, false));
                    } else {
                        add(new PrintItemObj("无相应得充值记录！", 8, false));
                    }


                    // Four blank rows, each on its own line, end the slip, one more than the
                    // receipt uses.
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));
                    add(new PrintItemObj(" ", 8, false, PrintItemObj.ALIGN.LEFT, false, true));
                }
            }, new AidlPrinterListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {

                }

                @Override
                public void onError(int i) throws RemoteException {

                }
            });

        } catch (RemoteException e) {
            // The exception is printed and swallowed, so the caller is not told that printing
            // failed.
            e.printStackTrace();
        }

    }
}
