/*
 * Drives a remote thermal-printer service from an Android activity. It binds to that service,
 * listens for its status broadcasts, and prints sales receipts and cashier reconciliation slips as
 * a series of text calls that ends with printerPerformPrint. The constructor starts the bind and
 * registers the receiver, and onDestoryLoad undoes both; the service handle is usable only between
 * onServiceConnected and onServiceDisconnected. Status broadcasts become message codes that a
 * handler passes to iHandlerIntent, which shows Toasts and, after a motor over-temperature
 * warning, schedules printerInit. All print methods share one callback object and the single
 * service handle; printerInit and the sample slip run on the ThreadPoolManager pool, while
 * sellAccountPrint and checkCashPrint make their binder calls on the caller's thread.
 */
package com.garrevan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.example.lakala_pos.R;
import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;
import com.mirobex.utils.HandlerUtils;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.SellLogRela;
import com.telrevia.service.ThreadPoolManager;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.OrderNumUtils;
import com.telrevia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiroBexPrint {
    /**
     * Status codes compared with the result of getPrinterStatus. Only PRINTER_NORMAL (0) and
     * PRINTER_ERROR_UNKNOWN (5) are referenced in this class, the second as the value returned
     * while no service is bound.
     */
    private final int PRINTER_NORMAL = 0;
    private final int PRINTER_PAPERLESS = 1;
    private final int PRINTER_THP_HIGH_TEMPERATURE = 2;
    private final int PRINTER_MOTOR_HIGH_TEMPERATURE = 3;
    private final int PRINTER_IS_BUSY = 4;
    private final int PRINTER_ERROR_UNKNOWN = 5;
    /**
     * Broadcast actions that the constructor adds to the receiver's filter, and that onReceive
     * maps one-to-one to MSG_ codes. A new action needs both an addAction call and a branch in
     * onReceive, or it is never received or falls through to MSG_TEST.
     */
    private final String PRINTER_NORMAL_ACTION = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String PRINTER_PAPERLESS_ACTION = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String PRINTER_PAPEREXISTS_ACTION = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String PRINTER_THP_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String PRINTER_THP_NORMALTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String PRINTER_MOTOR_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String PRINTER_BUSY_ACTION = "com.iposprinter.iposprinterservice.BUSY_ACTION";
    private final int MULTI_THREAD_LOOP_PRINT = 1;
    private final int INPUT_CONTENT_LOOP_PRINT = 2;
    private final int DEMO_LOOP_PRINT = 3;
    private final int PRINT_DRIVER_ERROR_TEST = 4;
    private final int DEFAULT_LOOP_PRINT = 0;
    /**
     * Loop mode passed to loopPrint when a normal-status message arrives and a fresh status read
     * gives PRINTER_NORMAL. The paper-out and motor over-temperature cases reset it to
     * DEFAULT_LOOP_PRINT (0), so the next normal broadcast passes 0.
     */
    private int loopPrintFlag = 0;
    private byte loopContent = 0;
    /**
     * Remote printer interface, assigned in onServiceConnected and cleared in
     * onServiceDisconnected. getPrinterStatus is the only method here that tests it for null
     * before use.
     */
    private IPosPrinterService mIPosPrinterService;
    /**
     * Message codes posted to handler by the status receiver and handled in iHandlerIntent.
     * MSG_MOTOR_HIGH_TEMP_INIT_PRINTER is posted by the handler code itself as the delayed
     * re-init.
     */
    private final int MSG_TEST = 1;
    private final int MSG_IS_NORMAL = 2;
    private final int MSG_IS_BUSY = 3;
    private final int MSG_PAPER_LESS = 4;
    private final int MSG_PAPER_EXISTS = 5;
    private final int MSG_THP_HIGH_TEMP = 6;
    private final int MSG_THP_TEMP_NORMAL = 7;
    private final int MSG_MOTOR_HIGH_TEMP = 8;
    private final int MSG_MOTOR_HIGH_TEMP_INIT_PRINTER = 9;
    private int printDriverTestCount = 0;
    /**
     * Passed to every service call in this class. Both of its methods have empty bodies, so
     * success flags and returned strings reach no other code, and print results are never checked.
     */
    private IPosPrinterCallback callback = null;
    private int printerStatus = 0;
    /**
     * context is used only to show Toasts. mActivity owns the service binding and the receiver
     * registration, so onDestoryLoad must run against the same activity that the constructor used.
     */
    Context context;
    Activity mActivity;

    /**
     * Starts the asynchronous bind and registers the status receiver, so the instance must later
     * be released with onDestoryLoad. Printing becomes possible only once the system has called
     * onServiceConnected.
     */
    public MiroBexPrint(Context context, Activity mActivity) {
        this.context=context;
        this.mActivity=mActivity;
        // Field initializers run before this body, including iHandlerIntent,
        // IPosPrinterStatusListener and connectService, so each object used here already exists
        // when the constructor reaches it.
        handler = new HandlerUtils.MyHandler(iHandlerIntent);

        // Created before bindService so that no service call can see a null callback.
        callback = new IPosPrinterCallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {

            }

            @Override
            public void onReturnString(String value) throws RemoteException {

            }
        };

        // Setting the package makes the intent explicit. bindService requires this rather than
        // resolving the action alone.
        Intent intent = new Intent();
        // 构建一个来自于“com.iposprinter.iposprinterservice”的意图
        intent.setPackage("com.iposprinter.iposprinterservice");
        // 构建一个“com.iposprinter.iposprinterservice.IPosPrintService”的一个意图
        intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
        // 绑定一个服务
        LogUtils.v("+++++++++jicai绑定服务+++++++++++");
        // Binding is asynchronous. mIPosPrinterService stays null until onServiceConnected runs,
        // so any print call made before then throws NullPointerException (the status reads as
        // unknown).
        mActivity.bindService(intent, connectService, Context.BIND_AUTO_CREATE);


        //广播监听系统打印
        IntentFilter printerStatusFilter = new IntentFilter();
        // Registers all seven status actions. onReceive only ever sees actions listed here.
        printerStatusFilter.addAction(PRINTER_NORMAL_ACTION);
        printerStatusFilter.addAction(PRINTER_PAPERLESS_ACTION);
        printerStatusFilter.addAction(PRINTER_PAPEREXISTS_ACTION);
        printerStatusFilter.addAction(PRINTER_THP_HIGHTEMP_ACTION);
        printerStatusFilter.addAction(PRINTER_THP_NORMALTEMP_ACTION);
        printerStatusFilter.addAction(PRINTER_MOTOR_HIGHTEMP_ACTION);
        printerStatusFilter.addAction(PRINTER_BUSY_ACTION);
        // The receiver stays registered on the activity until onDestoryLoad unregisters it.
        // Registering a second instance on the same activity adds a second listener.
        mActivity.registerReceiver(IPosPrinterStatusListener, printerStatusFilter);
    }


    /**
     * Sends the printer re-initialisation on a pool thread, so it returns at once. A
     * RemoteException is only printed. The handler calls it 180000 ms after a motor warning.
     */
    public void printerInit() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mIPosPrinterService.printerInit(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void printLoad(){
        if (getPrinterStatus() == PRINTER_NORMAL) {
        }
    }


    //测试用打印
    public void printMeiTuanBill(){
        // Prints a fixed sample delivery slip that takes no parameters. It runs on a pool thread,
        // so the caller gets no result and any RemoteException is only printed there.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {


                    // Each call appends one block of text in the order it should appear. The
                    // second argument is always "ST", while the third argument changes from line
                    // to line among 24, 32 and 48.
                    mIPosPrinterService.printSpecifiedTypeText("  #1  美团测试\n\n", "ST", 48, callback);
                    mIPosPrinterService.printSpecifiedTypeText("      粤香港式烧腊(第1联)\n\n", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("------------------------\n\n*********预订单*********\n", "ST", 32, callback);
                    mIPosPrinterService.printSpecifiedTypeText("  期望送达时间:[18:00]\n\n", "ST", 32, callback);


                    mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n下单时间: 01-01 12:00", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("备注: 别太辣\n", "ST", 32, callback);
                    mIPosPrinterService.printSpecifiedTypeText("菜品          数量   小计金额\n--------------------------------\n\n", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("红烧肉          X1    12\n红烧肉1         X1    12\n红烧肉2         X1    12\n\n", "ST", 32, callback);

                    mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);


                    mIPosPrinterService.printSpecifiedTypeText("配送费                         5\n餐盒费                         1\n[超时赔付] - 详见订单\n可口可乐: x1", "ST", 24, callback);

                    mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("合计                18元\n\n", "ST", 32, callback);
                    mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("张* 13000000000\n地址信息\n", "ST", 48, callback);
                    mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("  #1  美团测试\n\n\n", "ST", 48, callback);


                    // Every slip in this class ends with this call, made after all of its text
                    // calls.
                    mIPosPrinterService.printerPerformPrint(callback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //拉卡拉集财打印方法
    public void sellAccountPrint(String billno, String billMoney, String getMoney, String returnMoney, String membername, String membercode, String memberpoints, String nowmoney, String[] attachs, ArrayList<BillOrder> orders, ArrayList<PaymentDetail> details, List<SellLogRela> sellLogRelas, int payType) {

        // Every binder call runs on the calling thread. The catch at the end takes any Exception,
        // including a null service handle, so none escapes, and a failure part-way sends no later
        // lines and skips printerPerformPrint.
        try {
            LogUtils.v("++++++++++++++集财打印+++++++++++++");
            String storename;
            // The header uses the configured note title when saleSet exists and the title is not
            // blank; otherwise it uses the application's store name. A null saleSet or a blank
            // title both fall back.
            if (LakalaApplication.saleSet != null && StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle())) {
                storename = LakalaApplication.saleSet.getNotetitle();
            } else {
                storename = LakalaApplication.getInstance().getStoreName();
            }
            mIPosPrinterService.printSpecifiedTypeText("        " + storename + "\n", "ST", 32, callback);

            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);

            //打印时间
            Date d = new Date();
            // The timestamp is the current device time formatted for the default locale, not a
            // time passed in by the caller.
            String date = d.toLocaleString();
            mIPosPrinterService.printSpecifiedTypeText(date + "\n", "ST", 24, callback);

            //打印订单编号
            mIPosPrinterService.printSpecifiedTypeText("NO:" + billno + "\n", "ST", 24, callback);

            //收银员
            mIPosPrinterService.printSpecifiedTypeText("收银员:" + LakalaApplication.getInstance().getLastLoginCode() + "\n", "ST", 24, callback);

            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);
            //表头
            mIPosPrinterService.printSpecifiedTypeText("名称     数量     价格     小计\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("\n", "ST", 24, callback);

            //具体商品
            if(orders!=null) {
                // Each order prints two lines: a 1-based index with the goods name, then quantity,
                // unit sell price and line total separated by fixed runs of spaces. The first
                // order gets the prefix 1., so the third gets 3.
                for (int i = 0; i < orders.size(); i++) {
                    BillOrder bo = orders.get(i);
                    mIPosPrinterService.printSpecifiedTypeText((i + 1) + "." + bo.goods.name + "\n", "ST", 24, callback);
                    mIPosPrinterService.printSpecifiedTypeText("   " + bo.num + "         " + bo.goods.sellprice + "        " + bo.totalprice + "\n", "ST", 24, callback);
                }
            }

            //总数量
            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);
            // The total quantity comes from OrderNumUtils.getAllNum and prints only for a non-null
            // list. A null orders list still prints the table header and separators, with no item
            // lines.
            if(orders!=null) {
                mIPosPrinterService.printSpecifiedTypeText("总数量:" + OrderNumUtils.getAllNum(orders) + "\n", "ST", 24, callback);
            }


            //以下付款金额信息
            if (payType == 1) {
                mIPosPrinterService.printSpecifiedTypeText("付款方式:现金\n", "ST", 24, callback);
            } else if (payType == 3) {
                mIPosPrinterService.printSpecifiedTypeText("付款方式:支付宝\n", "ST", 24, callback);
            } else if (payType == 4) {
                mIPosPrinterService.printSpecifiedTypeText("付款方式:微信\n", "ST", 24, callback);
            } else if (payType == 10) {
                mIPosPrinterService.printSpecifiedTypeText("付款方式:储值卡\n", "ST", 24, callback);
            }
            // Amounts print exactly as the caller formatted the strings. The method-label branch
            // above prints a line only for payType 1, 3, 4 or 10; any other value, for example 2,
            // prints no method line but still prints these three amounts.
            mIPosPrinterService.printSpecifiedTypeText("总金额:" + billMoney + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("收 款:" + getMoney + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("找零:" + returnMoney + "\n", "ST", 24, callback);

            //会员相关
            if (membercode != null) {
                // The member block depends on membercode alone. Name, points and balance are
                // concatenated as given, so a null one appears as the text null.
                mIPosPrinterService.printSpecifiedTypeText("会员名:" + membername + "\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("会员号:" + membercode + "\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("积分:" + memberpoints + "\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("会员余额:" + nowmoney + "\n", "ST", 24, callback);
            }


            //尾部信息
            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);

            // 打印自定义收银机尾
            if(LakalaApplication.saleSet!=null&&(LakalaApplication.saleSet.getNoteend1()!=null
                    ||LakalaApplication.saleSet.getNoteend2()!=null||LakalaApplication.saleSet.getNoteend3()!=null
                    ||LakalaApplication.saleSet.getNoteend4()!=null||LakalaApplication.saleSet.getNoteend5()!=null
                    ||LakalaApplication.saleSet.getNoteend6()!=null||LakalaApplication.saleSet.getNoteend7()!=null
                    ||LakalaApplication.saleSet.getNoteend8()!=null)){

                // The outer test needs saleSet and at least one non-null footer field. Each of the
                // eight fields is then checked with StringUtils.isNotBlank and printed in order 1
                // to 8, so a non-null field can still be skipped.
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend1() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend2() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend3() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend4() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend5() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend6() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend7() + "\n",
                            "ST", 24, callback);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())){
                    mIPosPrinterService.printSpecifiedTypeText(LakalaApplication.saleSet.getNoteend8() + "\n",
                            "ST", 24, callback);
                }

            }
            // The thank-you line and the two blank lines print whether or not any footer lines
            // did.
            mIPosPrinterService.printSpecifiedTypeText("             谢谢惠顾", "ST", 24, callback);

            mIPosPrinterService.printSpecifiedTypeText("\n\n", "ST", 24, callback);
            // Sends the receipt after all text calls. An exception in any earlier line skips this
            // call.
            mIPosPrinterService.printerPerformPrint(callback);
        } catch (Exception e) {
            // Only logged; the caller learns nothing about the failure.
            e.printStackTrace();
            LogUtils.v("+++++++++++++走到异常+++++++++++++"+e);
        }
    }

    //收银对账单打印
    public void checkCashPrint(String storename, String userid, String cashierchecktime, String firsttime, String lasttime, int cash_number, double cash_amount, int bank_number, double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number, double zhifubao_amount, int valuecard_number, double valuecard_amount, int other_number, double other_amount, int returnmoney_number, double returnmoney_amount, int order_number, double order_amount, int reject_number, double reject_amount, double recharge_total_amount, double recharge_cash_amount, double recharge_bank_amount, double recharge_weixin_amount, double recharge_zhifubao_amount, double recharge_other_amount) {

        // All counts and amounts arrive from the caller, and nothing is summed or checked here.
        // Doubles are joined by string concatenation, so 100 prints as 100.0 and 12.345 keeps all
        // its digits. Binder calls run on the calling thread, and any exception is caught below.
        try {
            mIPosPrinterService.printSpecifiedTypeText("              收银对账单\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("营业门店:" + storename + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("收银员:" + userid + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("对账日期:" + cashierchecktime + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("首笔时间:" + firsttime + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("末笔时间:" + lasttime + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);

            //各支付方式统计
            mIPosPrinterService.printSpecifiedTypeText("现金:\n", "ST", 24, callback);
            // Each payment type prints a label line, then the count and amount on one line. For
            // example, cash_number 3 with cash_amount 250 prints the count 3 and the amount 250.0.
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + cash_number + "       金额" + cash_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("银行卡:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + bank_number + "       金额" + bank_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("微信:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + weixin_number + "       金额" + weixin_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("支付宝:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + zhifubao_number + "       金额" + zhifubao_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("储值卡:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + valuecard_number + "       金额" + valuecard_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("其他支付:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + other_number + "       金额" + other_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("支出找零:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + returnmoney_number + "       金额" + returnmoney_amount + "\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("订单总计:\n", "ST", 24, callback);
            mIPosPrinterService.printSpecifiedTypeText("笔数:" + order_number + "       金额" + order_amount + "\n", "ST", 24, callback);

            //退款
            if (reject_amount == 0.0) {
                // Chosen by exact comparison of reject_amount with 0.0. With reject_number 2 and
                // reject_amount 0.0, the fixed no-refund lines print and the count 2 does not
                // appear.
                mIPosPrinterService.printSpecifiedTypeText("退款笔数:无退款订单！\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("退款金额：退款金额为0.00！\n", "ST", 24, callback);
            } else {
                mIPosPrinterService.printSpecifiedTypeText("退款笔数:" + reject_number + "\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("退款金额:" + reject_amount + "\n", "ST", 24, callback);
            }
            mIPosPrinterService.printSpecifiedTypeText("--------------------------------\n", "ST", 24, callback);

            //充值
            if (recharge_total_amount != 0.0) {
                // The recharge block appears only when recharge_total_amount is nonzero. The
                // per-channel amounts print as given, are not checked against the total, and
                // follow the order cash, bank, Alipay, WeChat, other, which differs from the
                // parameter order.
                mIPosPrinterService.printSpecifiedTypeText("充值总金额:" + recharge_total_amount + "\n\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("现金充值:" + recharge_cash_amount + "\n\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("银行卡充值:" + recharge_bank_amount + "\n\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("支付宝充值:" + recharge_zhifubao_amount + "\n\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("微信充值:" + recharge_weixin_amount + "\n\n", "ST", 24, callback);
                mIPosPrinterService.printSpecifiedTypeText("其他充值:" + recharge_other_amount + "\n\n", "ST", 24, callback);
            } else {
                mIPosPrinterService.printSpecifiedTypeText("无相应得充值记录！\n\n\n", "ST", 24, callback);
            }
            // Sends the slip. An exception in any earlier call skips this call.
            mIPosPrinterService.printerPerformPrint(callback);
        } catch (Exception e) {
            // Only printed; the caller cannot tell that the slip failed.
            e.printStackTrace();
        }
    }


    /**
     * Undoes the constructor: it unregisters the receiver, unbinds the service and drops queued
     * handler messages, including a pending motor re-init. Call it once per instance, because
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    public void onDestoryLoad() {
        //解绑
        mActivity.unregisterReceiver(IPosPrinterStatusListener);
        mActivity.unbindService(connectService);
        handler.removeCallbacksAndMessages(null);
    }

    //系统广播
    private BroadcastReceiver IPosPrinterStatusListener = new BroadcastReceiver() {
        // Only translates each action into a message code; every visible reaction happens later in
        // iHandlerIntent. A zero delay still queues the message rather than handling it inline. A
        // null action is dropped, and an unmatched action becomes MSG_TEST, whose case does
        // nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(PRINTER_NORMAL_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_IS_NORMAL, 0);
                } else if (action.equals(PRINTER_PAPERLESS_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_PAPER_LESS, 0);
                } else if (action.equals(PRINTER_BUSY_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_IS_BUSY, 0);
                } else if (action.equals(PRINTER_PAPEREXISTS_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_PAPER_EXISTS, 0);
                } else if (action.equals(PRINTER_THP_HIGHTEMP_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_THP_HIGH_TEMP, 0);
                } else if (action.equals(PRINTER_THP_NORMALTEMP_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_THP_TEMP_NORMAL, 0);
                } else if (action.equals(PRINTER_MOTOR_HIGHTEMP_ACTION)) {
                    handler.sendEmptyMessageDelayed(MSG_MOTOR_HIGH_TEMP, 0);
                } else {
                    // 其他异常
                    handler.sendEmptyMessageDelayed(MSG_TEST, 0);
                }
            }
        }
    };

    /**
     * Handles the codes posted by the receiver, and its own delayed re-init code. Toast text comes
     * from string resources.
     */
    private HandlerUtils.IHandlerIntent iHandlerIntent = new HandlerUtils.IHandlerIntent() {
        @Override
        public void handlerIntent(Message msg) {
            switch (msg.what) {
                case MSG_TEST:

                    break;
                // Paper-out shows a Toast and resets loopPrintFlag, so a later normal broadcast
                // passes DEFAULT_LOOP_PRINT to loopPrint.
                case MSG_PAPER_LESS:

                    loopPrintFlag = DEFAULT_LOOP_PRINT;

                    Toast.makeText(context,R.string.out_of_paper,Toast.LENGTH_SHORT).show();
                    break;
                // The print-head temperature warning only shows a Toast. Unlike the motor case, it
                // neither resets loopPrintFlag nor schedules a re-init.
                case MSG_THP_HIGH_TEMP:
                    Toast.makeText(context,R.string.printer_high_temp_alarm,Toast.LENGTH_SHORT).show();
                    break;
                // A second motor warning before the delay ends queues another re-init message, so
                // printerInit can run once for each warning.
                case MSG_MOTOR_HIGH_TEMP:
                    loopPrintFlag = DEFAULT_LOOP_PRINT;

                    Toast.makeText(context,R.string.motor_high_temp_alarm,Toast.LENGTH_SHORT).show();
                    // The printer is re-initialised three minutes (180000 ms) after a
                    // motor over-temperature broadcast. onDestoryLoad drops this pending message
                    // if it has not yet run.
                    handler.sendEmptyMessageDelayed(MSG_MOTOR_HIGH_TEMP_INIT_PRINTER, 180000);
                    break;
                case MSG_MOTOR_HIGH_TEMP_INIT_PRINTER:
                    printerInit();
                    break;
                case MSG_IS_BUSY:
                    Toast.makeText(context,R.string.printer_is_working,Toast.LENGTH_SHORT).show();
                    break;
                case MSG_PAPER_EXISTS:

                    Toast.makeText(context,R.string.exists_paper,Toast.LENGTH_SHORT).show();
                    break;
                case MSG_IS_NORMAL:


                    // Reads the status again before acting. With no bound service the read returns
                    // PRINTER_ERROR_UNKNOWN (5), so loopPrint is skipped.
                    if (getPrinterStatus() == PRINTER_NORMAL) {
                        loopPrint(loopPrintFlag);
                    }

                    break;
                // MSG_THP_TEMP_NORMAL has no case of its own and ends here without any action.
                default:
                    break;
            }
        }
    };

    /**
     * This initializer runs before the constructor body, which then replaces the null with the
     * real handler. Any code that runs during field initialization would still see null.
     */
    private HandlerUtils.MyHandler handler = null;


    /**
     * With BIND_AUTO_CREATE, the system calls onServiceConnected again if the service comes back
     * after a disconnect, which replaces the handle used by every print method.
     */
    private ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取IPosPrinterService，来控制打印机工作
            mIPosPrinterService = IPosPrinterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect every print call throws NullPointerException until the service
            // connects again; the status reads as unknown.
            mIPosPrinterService = null;
        }
    };

    /**
     * Returns 0 (PRINTER_NORMAL) when the printer is ready. On a RemoteException it returns the
     * last value read, or 0 if none was read yet. Without a connected service (before it connects
     * or after it disconnects) it returns PRINTER_ERROR_UNKNOWN.
     */
    public int getPrinterStatus() {
        if (mIPosPrinterService == null) {
            return PRINTER_ERROR_UNKNOWN;
        }
        try {

            printerStatus = mIPosPrinterService.getPrinterStatus();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return printerStatus;
    }
    public void loopPrint(int flag) {
        switch (flag) {
            default:
                return;
        }
    }
}
