/*
 * Takes payment for a bill from a member's stored-value balance and then records, uploads and
 * prints the sale. The member is either passed in the launch intent or looked up by code through
 * QueryVipTask. That lookup can be started from the query button, from an NFC tag in onNewIntent,
 * or from the card reader callbacks relayed through mHandler; the reader path only fills in the
 * code. After a lookup, selectPrice reprices billOrders in place and fills in the amount to
 * deduct. Confirming checks the password locally and runs SurePay_Task. On success it queues
 * paysuccess, which saves the local rows, uploads them, refetches the member, prints through
 * printTicket and closes this screen. The state shared between these steps is memberInfo,
 * billOrders, machType and the amount field.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.Employee;
import com.telrevia.bean.Goods;
import com.telrevia.bean.MemberInfo;
import com.telrevia.bean.PayDetail;
import com.telrevia.bean.Payment;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.PosEnum;
import com.telrevia.bean.PromotionEnum;
import com.telrevia.bean.PromotionPlan;
import com.telrevia.bean.PromotionProdRela;
import com.telrevia.bean.PromotionSaleEnum;
import com.telrevia.bean.PromotionSort;
import com.telrevia.bean.SystemParamsBean;
import com.telrevia.bluetoothservice.PrintDataService;
import com.telrevia.db.MemberPaymentDetailsDB;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.PaymentPayDB;
import com.telrevia.db.SystemDB;
import com.telrevia.net.HttpPostClient;
import com.telrevia.service.SynService;
import com.telrevia.utils.CompareNumber;
import com.telrevia.utils.DecimalUtils;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.PayTypeEnum;
import com.telrevia.utils.PrintUtil;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringByteUtils;
import com.telrevia.utils.StringUtils;
import com.garrevan.HeziPrint;
import com.garrevan.MiroBexPrint;
import com.garrevan.LakalaPrint;
import com.garrevan.OubaMaPrint;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.renrario.obm.Connect;
import com.renrario.obm.OBM;
import com.sunmi.NfcUtils;
import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.payservice.hardware.aidl.ReadCardCallback;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberAccount extends BaseActivity {

    /**
     * Levels written to GPIO pin 88 on machine type "4": high in onResume and initOubaMa, low in
     * onPause and onDestroy.
     */
    private static final int LEVEL_HIGH = 1;
    private static final int LEVEL_LOW = 0;
    private static long sleepTime = 0L;

    /**
     * Shows the moneyneed extra, the amount due passed in by the launching screen.
     */
    private TextView et_vip_needmoney;
    /**
     * Amount to deduct. It is prefilled from the intent or by selectPrice, and is read again as
     * text by the confirm click, paysuccess and printTicket.
     */
    private EditText et_vip_disaccount_money;
    private EditText et_vip_code;
    private EditText et_vip_password;
    /** 取消 */
    private TextView tv_viprecharge_cancel;
    /** 确定 */
    private TextView tv_viprecharge_sure;
    private Button btn_sure;
    private TextView et_vip_nowamt;
    /**
     * Bill number from the intent. It is sent with the charge, stored on every payment detail row
     * and printed; its text after the first two characters becomes the memo.
     */
    private String billno;
    private String vip_moneyneed;
    private String member_pwd;
    private String usercode;
    private String devicecode;
    /**
     * Pay method from the intent, 1 when the extra is absent; stored on the Payment and on each
     * non-free detail row.
     */
    int paymethod;
    /**
     * Store parameter memberPercent. After a member lookup, "1" prices from the original price and
     * "2" from the current price; any other value leaves the amount field as it was.
     */
    String keyvalue_memberpercent;
    String keyvalue_promotionPerent;
    String storeid;
    Employee employee;
    double vip_percent;
    //会员信息
    MemberInfo memberInfo;

    MemberPaymentDetailsDB memberpaymentDetailDb;
    //流水详情
    PaymentDetailDB paymemtdetailsDb;
    //插入付款信息表
    PaymentPayDB paymentPayDB;
    //系统参数
    SystemDB sysparmsdb;
    private Context mContext;

    /**
     * Non-null only when the readnfc preference is "1".
     */
    NfcAdapter nfcAdapter;
    Tag tag;
    /**
     * True only when an enabled NFC adapter was found; gates foreground dispatch and tag handling
     * in onNewIntent.
     */
    boolean nfcEnable = false;

    /**
     * Bill lines from the intent. selectPrice and the promotion helpers overwrite each goods'
     * sellprice in place, and paysuccess and the printers later read these same objects.
     */
    ArrayList<BillOrder> billOrders = null;

    /**
     * Set when the member arrived with the intent.
     */
    boolean isEnable = false;

    /**
     * Pay-method row that paysuccess writes only once SurePay_Task's success path has set isUser.
     */
    PayDetail otherPayDetail = new PayDetail();
    private AidlPrinter printerDev = null;
    /**
     * Terminal type from the MACH_TYPE preference. "2" and "5" create a printer object in
     * initParams, and "4" drives the GPIO pin and the Connect.
     */
    private String machType;
    /**
     * Printer link for machine type 4. It is created on a background thread by initOubaMa, so it
     * can still be null when printTicket or onDestroy run.
     */
    private Connect connect;
    private MiroBexPrint miroBexPrint = null;
    private LakalaPrint lakalaPrint = null;
    /**
     * Copies of each receipt, parsed from the PRINTNUMBER preference; every printer branch loops
     * this many times.
     */
    private int printNumber = 1;

    //读卡器对象
    private HardwareOpt hardwareOpt;
    /**
     * Key type passed to mifareAuth and cardOff.
     */
    private int keyType = 0;

    /**
     * mifare block that holds the card number
     */
    private int blockAddress = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.member_account);
        mContext = this;
        memberpaymentDetailDb = new MemberPaymentDetailsDB(mContext);
        paymemtdetailsDb = new PaymentDetailDB(mContext);
        paymentPayDB = new PaymentPayDB(mContext);
        storeid = LakalaApplication.getStoreid();
        sysparmsdb = new SystemDB(mContext);
        addDataBase(memberpaymentDetailDb, paymemtdetailsDb, paymentPayDB, sysparmsdb);
        keyvalue_memberpercent = sysparmsdb.getSysParamVal(storeid, "memberPercent");
        keyvalue_promotionPerent = sysparmsdb.getSysParamVal(storeid, "promotionPercent");


        initView();
        initParams();
        initEvents();
        // Must follow initParams, which sets the machType this method checks.
        initOubaMa();
        String flag = SharedPreferencesUtil.getString("readnfc", "");
        if ("1".equals(flag)) {
            //获取默认的NFC控制器
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                showToastMsg("这个设备不支持NFC.");
            } else if (nfcAdapter.isEnabled()) {
                nfcEnable = true;
            } else {
                showToastMsg("没有开启NFC.");
            }
        } else {
            checkCard();
        }
    }

    private void initMiroBex() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("4".equals(machType)) {
            OBM.nativeSetGPIO(88, LEVEL_LOW);

        }
        if (nfcEnable && nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if ("4".equals(machType)) {
            OBM.nativeSetGPIO(88, LEVEL_HIGH);

        }
        if (nfcEnable && nfcAdapter != null) {
            IntentFilter tagDetected =
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter[] filters = new IntentFilter[]{tagDetected};
            Intent intent = new Intent(this, MemberAccount.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
            nfcAdapter.enableForegroundDispatch(this, pi, filters, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ("4".equals(machType)) {
            // connect is still null if the screen closes before initOubaMa's thread has run.
            if (connect != null) {
                connect.stop();
            }
            OBM.nativeSetGPIO(88, LEVEL_LOW);
        }
        // miroBexPrint is created only for machine type 5, in initParams.
        if ("5".equals(machType) && miroBexPrint != null) {
            miroBexPrint.onDestoryLoad();
        }
        try {
            if (hardwareOpt != null) {
                hardwareOpt.cancelCheckCard();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the bill from the launch intent. When a member is already supplied, the query button
     * is disabled and the deduction amount starts as the full amount due, so the operator only has
     * to confirm. Integer.valueOf on the stored PRINTNUMBER text throws NumberFormatException if
     * the text is not a whole number.
     */
    public void initParams() {
        Intent intent = getIntent();
        vip_moneyneed = intent.getStringExtra("moneyneed");
        et_vip_needmoney.setText(vip_moneyneed);
        employee = (Employee) intent.getSerializableExtra("employee");
        billno = intent.getStringExtra("billno");
        paymethod = intent.getIntExtra("paymethod", 1);
        memberInfo = (MemberInfo) intent.getSerializableExtra("member_info");
        // Unchecked cast of the serializable extra; null when the extra is missing, and
        // selectPrice and the promotion helpers then cannot run.
        billOrders = (ArrayList<BillOrder>) intent.getSerializableExtra("billOrders");
        if (memberInfo != null) {
            btn_sure.setEnabled(false);
            et_vip_code.setText(memberInfo.getCode());
            et_vip_disaccount_money.setText(vip_moneyneed);
            isEnable = true;
        }
        machType = SharedPreferencesUtil.getString("MACH_TYPE", "");
        String printNum = SharedPreferencesUtil.getString("PRINTNUMBER", "1");
        printNumber = Integer.valueOf(printNum);

        if ("5".equals(machType)) {
            miroBexPrint = new MiroBexPrint(mContext, this);
        }
        // Machine type 2 binds its print service here, before any receipt can be printed through
        // lakalaPrint.
        if ("2".equals(machType)) {
            lakalaPrint = new LakalaPrint(mContext);
            lakalaPrint.bindService();
        }

    }

    public void initView() {
        et_vip_needmoney = (TextView) findViewById(R.id.et_vip_needmoney);
        et_vip_disaccount_money = (EditText) findViewById(R.id.et_vip_disaccount_money);
        et_vip_code = (EditText) findViewById(R.id.et_vip_code);
        et_vip_password = (EditText) findViewById(R.id.et_vip_password);
        tv_viprecharge_cancel = (TextView) findViewById(R.id.tv_viprecharge_cancel);
        tv_viprecharge_sure = (TextView) findViewById(R.id.tv_viprecharge_sure);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        et_vip_nowamt = (TextView) findViewById(R.id.et_vip_nowamt);
    }

    /**
     * Wires the three buttons: cancel closes the screen, the confirm text charges the member, and
     * btn_sure looks a member up by the typed code.
     */
    public void initEvents() {

        tv_viprecharge_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Charges only after a member is loaded. The amount is parsed before the password is
        // checked, so empty or non-numeric text stops with a toast. A member whose stored password
        // is blank is charged without a password. Otherwise the trimmed input must equal
        // memberInfo.getPwd() exactly. The confirm text is disabled once the task is started, so a
        // second tap cannot send a second charge.
        tv_viprecharge_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo != null) {
                    String memberPwd = et_vip_password.getText().toString().trim();
                    String et_vip_disaccount_money_text = et_vip_disaccount_money.getText().toString().trim();
                    double disaccount_money;
                    try {
                        disaccount_money = Double.valueOf(et_vip_disaccount_money_text);
                    } catch (NumberFormatException e) {
                        showToastMsg("请输入扣款金额");
                        return;
                    }
                    if (StringUtils.isBlank(memberInfo.getPwd())) {
                        new SurePay_Task(disaccount_money).execute();
                        tv_viprecharge_sure.setEnabled(false);
                    } else {
                        if (!StringUtils.isBlank(memberPwd)) {
                            if (memberPwd.equals(memberInfo.getPwd())) {
                                new SurePay_Task(disaccount_money).execute();
                                tv_viprecharge_sure.setEnabled(false);
                            } else {
                                showToastMsg(getString(R.string.memberPwdErrorTips));
                            }
                        } else {
                            showToastMsg(getString(R.string.memberPwdTips));
                        }
                    }
                } else {
                    showToastMsg("请先查询会员的相关信息");
                }
            }
        });

        // Looks a member up only when none is loaded yet, so a member passed in the intent or
        // found earlier cannot be replaced here. The NFC path presses this button itself; the
        // card-reader path only fills the code field.
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (memberInfo != null) {
                    showToastMsg("已经存在会员的相关信息");
                } else {
                    String codeText = et_vip_code.getText().toString().trim();
                    if (StringUtils.isNotBlank(codeText)) {
                        new QueryVipTask(codeText).execute();
                    } else {
                        showToastMsg("请输入会员号");
                    }
                }
            }
        });
    }

    //储值卡扣款成功后保存流水并上传
    private void paysuccess() {
        // Runs on threadPool after the server accepted the charge. It saves a Payment whose total
        // and amount received are both the deducted amount, with no change given. Each bill line
        // then becomes two detail rows, one in the member detail table and one in the sale detail
        // table. It finishes with the stored-value pay row, an upload, and a refetch of the member
        // so the printed balance reflects the deduction.
        DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
        String phone = et_vip_code.getText().toString().trim();
        if (!isEnable) {

        }
        // The same text SurePay_Task parsed, read again here and parsed with Double.valueOf for
        // the totals.
        String discount_ = et_vip_disaccount_money.getText().toString().trim();
        PaymentDB paymentDB = new PaymentDB(mContext);
        Payment payment = new Payment();
        // The login user, store and cashier ids are stored as text and parsed here; a non-numeric
        // value throws NumberFormatException.
        payment.userid = Integer.parseInt(getLoginUserId());
        payment.storeId = Integer.parseInt(getStoreId());
        payment.note = billno;
        payment.cashier = Integer.parseInt(getCashier());
        payment.membercode = memberInfo.getCode();
        payment.memberId = memberInfo.getId();
        if (employee != null) {
            payment.employee = employee.getId();
            payment.employeecode = employee.getCode();
        }
        payment.isupdate = 0;
        payment.paymethod = paymethod;
        payment.total = Double.valueOf(discount_);
        payment.getmoney = Double.valueOf(discount_);
        payment.returnmoney = 0;
        // Pay type 10, the same pay method code SurePay_Task sends to the server for a
        // stored-value charge.
        payment.paytype = 10;
        // savePayment returns the new row's key as text; it is parsed below to link every detail
        // row and the pay row to this payment.
        String pkid = paymentDB.savePayment(payment);
        if (billOrders != null) {

            ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();
            PaymentDetail detail;
            int paymentid = Integer.parseInt(pkid);
            for (BillOrder bo : billOrders) {
                detail = new PaymentDetail();
                detail.billno = billno;
                detail.productid = bo.goods.id;
                detail.total = bo.totalprice;
                detail.count = bo.num;
                detail.promoid = bo.goods.promoid;
                detail.price = bo.goods.sellprice;
                detail.shopcode = bo.goods.code;
                detail.goodsname = bo.goods.name;
                detail.paymentid = paymentid;
                details.add(detail);
            }
            //保存会员批量流水详情
            memberpaymentDetailDb.saveMemberPaymentDetail(details);

            ArrayList<PaymentDetail> paydetails = new ArrayList<PaymentDetail>();
            for (BillOrder bo : billOrders) {
                detail = new PaymentDetail();
                detail.billno = billno;
                detail.productid = bo.goods.id;
                detail.total = bo.totalprice;
                detail.count = bo.num;
                detail.promoid = bo.goods.promoid;
                detail.price = bo.goods.sellprice;
                detail.shopcode = bo.goods.code;
                detail.goodsname = bo.goods.name;
                detail.paymentid = paymentid;
                // Free lines (total 0) get sales type 3; all others get the pay method, for
                // example 1 when the intent gave none.
                if (bo.totalprice == 0) {
                    detail.SalesType = 3;
                } else {
                    detail.SalesType = paymethod;
                }
                paydetails.add(detail);
            }
            paymemtdetailsDb.savePaymentDetail(paydetails);
        }

        // isUser is set only in SurePay_Task.onPostExecute, before this method is queued, so the
        // row is written whenever the charge succeeded.
        if (otherPayDetail.isUser) {
            otherPayDetail.paymethod = PayTypeEnum.ValueCard.getVal();//会员支付
            otherPayDetail.paymentid = Integer.parseInt(pkid);
            // new BigDecimal(double) keeps the exact binary value, so 0.1 is stored as
            // 0.1000000000000000055511151231257827… rather than 0.1.
            otherPayDetail.total = new BigDecimal(payment.total);
            otherPayDetail.finaltotal = new BigDecimal(payment.total);
            paymentPayDB.savePayDetail(otherPayDetail);
        }
        // Pushes the locally saved rows to the server. The member is refetched only after the
        // upload callback fires.
        getlakalaApplication().uploadSellRecord(new SynService.OverInter() {
            @Override
            public void overInter(Object... values) {
                // This is the network QueryVipTask from com.telrevia.net, not the inner class
                // below. It reports its result through the callback instead of writing memberInfo
                // itself.
                new com.telrevia.net.QueryVipTask(memberInfo.code, new MyAsyncTask.OverOperateInter() {

                    @Override
                    public void onPreExecute() {
                    }
                    @Override
                    public void onPostExecute(Object... values) {
                        // With no refreshed member, no receipt is printed, but the success toast
                        // still shows and both screens still close.
                        if (values[0] != null) {
                            memberInfo = (MemberInfo) values[0];
                            // Printing runs on the pool while this screen finishes; printTicket
                            // still reads the amount field of the finished activity.
                            threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    printTicket();
                                }
                            });
                        }
                        showToastMsg("储值卡付款成功！");
                        // Closes the order screen that launched this one through its static
                        // instance, then this screen.
                        OrderAccountActivity.instance.finish();
                        finish();
                    }
                    @Override
                    public void onError(String msg) {
                        showToastMsg(msg);
                    }
                }).execute();
            }

        });
    }

    /**
     * Prints printNumber copies of the stored-value receipt when the ISPRINTORNOT preference is
     * "1". The printer is chosen by MACH_TYPE, read fresh from preferences. Types 0 and 1 are
     * separate ifs and types 2 to 6 form one else-if chain; since the values differ, at most one
     * branch runs. Each copy has its own try, so one failed copy does not stop the rest, except
     * type 6, where one try covers the whole loop. The synchronized block lets only one print run
     * at a time on this activity.
     */
    @NonNull
    private void printTicket() {
        LogUtils.i("开始打印");
        String print_or_not = SharedPreferencesUtil.getString("ISPRINTORNOT", "");
        final String mach_type = SharedPreferencesUtil.getString("MACH_TYPE", "");
        String bluetooth_data = SharedPreferencesUtil.getString("BLUETOOTH_EQUIPMENT", "");
        String discount_ = et_vip_disaccount_money.getText().toString().trim();
        if ("1".equals(print_or_not)) {
            synchronized (this) {
                // Type 0 prints over Bluetooth and needs a saved BLUETOOTH_EQUIPMENT value;
                // without one nothing is printed.
                if ("0".equals(mach_type) && StringUtils.isNotBlank(bluetooth_data)) {
                    PrintDataService printDataService = new PrintDataService(mContext, bluetooth_data);

                    for (int i = 0; i < printNumber; i++) {
                        try {
                            printDataService.PrintData(billno,
                                    discount_, discount_, "0.00",
                                    memberInfo.getName(),
                                    memberInfo.getCode(), "" + memberInfo.getTotalpoint(),
                                    "" + memberInfo.getNowmoney(), billOrders,
                                    PayTypeEnum.ValueCard.getVal()//会员
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if ("1".equals(mach_type)) {
                    HeziPrint heziPrint = new HeziPrint(mContext);
                    for (int i = 0; i < printNumber; i++) {
                        try {
                            heziPrint.HeziPrintDev(billno,
                                    discount_, discount_, "0.00",
                                    memberInfo.getName(),
                                    memberInfo.getCode(), "" + memberInfo.getTotalpoint(),
                                    "" + MathUtils.getFormat2(memberInfo.getNowmoney()), billOrders,
                                    PayTypeEnum.ValueCard.getVal()//会员
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if ("2".equals(mach_type)) {
                    // Type 2 takes numbers instead of text. The amount is passed as the receivable
                    // and as the paid value, and 0 as the discounted receivable.
                    String strVipMoney = et_vip_disaccount_money.getText().toString().trim();
                    double vipMoney = Double.valueOf(strVipMoney);
                    DecimalFormat df_2bit = MathUtils.df_2bit;
                    for (int i = 0; i < printNumber; i++) {
                        try {
                            lakalaPrint.printTicketInfo(billno, billOrders, vipMoney, df_2bit,
                                    vipMoney,//应收
                                    0,// 折扣后应收

                                    memberInfo,

                                    vipMoney,
                                    PayTypeEnum.ValueCard.getVal()//会员
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("3".equals(mach_type)) {
                    SunmiPrintDev sunmiPrintDev = new SunmiPrintDev(mContext);
                    for (int i = 0; i < printNumber; i++) {
                        try {
                            sunmiPrintDev.pirntPayTicket(billno,
                                    discount_, discount_, "0.00",
                                    memberInfo.getName(),
                                    memberInfo.getCode(), "" + memberInfo.getTotalpoint(),
                                    "" + MathUtils.getFormat2(memberInfo.getNowmoney()), billOrders,
                                    PayTypeEnum.ValueCard.getVal()//会员
                            );

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("4".equals(mach_type)) {
                    // Type 4 writes to the Connect's output stream and needs both to exist; when
                    // initOubaMa has not finished, only a toast appears.
                    if (connect != null && connect.os != null) {
                        OubaMaPrint oubaMaDev = new OubaMaPrint(mContext);
                        for (int i = 0; i < printNumber; i++) {
                            try {
                                oubaMaDev.PrintTicket(connect.os, billno,
                                        discount_, discount_, "0.00",
                                        memberInfo.getName(),
                                        memberInfo.getCode(), "" + memberInfo.getTotalpoint(),
                                        MathUtils.getFormat2(memberInfo.getNowmoney()), null, billOrders, null, null,
                                        PayTypeEnum.ValueCard.getVal()//会员
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showToastMsg("连接失败...");
                    }
                } else if ("5".equals(mach_type)) {

                    for (int i = 0; i < printNumber; i++) {
                        try {
                            miroBexPrint.sellAccountPrint(billno,
                                    discount_, discount_, "0.00",
                                    memberInfo.getName(),
                                    memberInfo.getCode(), "" + memberInfo.getTotalpoint(),
                                    MathUtils.getFormat2(memberInfo.getNowmoney()), null, billOrders, null, null,
                                    PayTypeEnum.ValueCard.getVal()//会员
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("6".equals(mach_type)) {
                    try {
                        // Type 6 prints over a serial port named by the serialport and baudrate
                        // preferences. PrintUtil.getInstance is called before pages are built and
                        // sent.
                        String device = SharedPreferencesUtil.getString("serialport", "");
                        String baudrate = SharedPreferencesUtil.getString("baudrate", "");
                        PrintUtil.getInstance(this, device, baudrate);
                        for (int j = 0; j < printNumber; j++) {
                            List<byte[]> list = PrintUtil.getPrintPage(billno,
                                    discount_, discount_, "0.00",
                                    memberInfo.getName(),
                                    memberInfo.getCode(), "" + memberInfo.getTotalpoint(),
                                    "" + memberInfo.getNowmoney(), null, billOrders, null, null,
                                    PayTypeEnum.ValueCard.getVal()//会员
                            );
                            PrintUtil.printSerial(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtils.i("结束打印");
    }

    /**
     * Looks a member up on the server by card or phone code. The background step fills the
     * inherited type and msg from the reply and replaces memberInfo directly from the worker
     * thread. onPostExecute then reprices the bill on the UI thread.
     */
    class QueryVipTask extends MyAsyncTask<Void, Void, Void> {

        String intput_text;

        QueryVipTask(String intput_text) {
            this.intput_text = intput_text;
            LogUtils.i("开始查询会员");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success, memberPercent "1" reprices every line from its original price and "2"
            // from its current price. Both write the summed total into the amount field. The
            // balance is shown whatever the parameter is.
            if (isOk()) {
                if (memberInfo != null) {
                    DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
                    if (keyvalue_memberpercent.equals("1")) {
                        double memberPrice1 = selectPrice(1);
                        et_vip_disaccount_money.setText(format.format(memberPrice1));
                    }
                    if (keyvalue_memberpercent.equals("2")) {
                        double memberPrice2 = selectPrice(2);
                        et_vip_disaccount_money.setText(format.format(memberPrice2));
                    }
                    et_vip_nowamt.setText(format.format(memberInfo.nowmoney));
                }
            } else {
                showToastMsg(getMsg());
            }
            LogUtils.i("结束查询会员");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The operator code and device code go out with the lookup, together with the typed
            // code and the store id.
            usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
            devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("code", intput_text);
            map.put("storeid", LakalaApplication.getStoreid());
            map.put("devicecode", devicecode);
            map.put("usercode", usercode);
            // The map is sent as one form field named json; a null reply leaves type and msg as
            // they were.
            JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberInfoURL, new String[]{"json"}, JSON.toJSONString(map));
            if (obj != null) {
                this.type = obj.getString("type");
                this.msg = obj.getString("msg");
                if ("1".equals(type)) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        //日志中不输出会员密码
                        JSONObject logData = new JSONObject(new HashMap<String, Object>(data));
                        logData.remove("pwd");
                        LogUtils.v("查询会员信息：" + logData);
                        memberInfo = JSON.toJavaObject(data, MemberInfo.class);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sends the stored-value deduction to MemberPay. On success it queues paysuccess and resets
     * the sales screen. receive_money is the amount the confirm click parsed.
     */
    class SurePay_Task extends MyAsyncTask<Void, Void, Void> {

        HashMap<String, Object> billMap = new HashMap<String, Object>();
        ArrayList<SystemParamsBean> arrSysParms = new ArrayList<SystemParamsBean>();
        double receive_money;

        public SurePay_Task(double receive_money) {
            this.receive_money = receive_money;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons stay disabled while the request is in flight, so the screen cannot be
            // closed or charged again halfway through.
            tv_viprecharge_cancel.setEnabled(false);
            tv_viprecharge_sure.setEnabled(false);
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... params) {
            // The typed password is sent even when the member has no stored password; it may then
            // be empty.
            member_pwd = et_vip_password.getText().toString().trim();
            usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
            // The server takes a JSON array; this request carries a single entry.
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("membercode", memberInfo.getCode());
            map.put("storeid", LakalaApplication.getStoreid());
            map.put("userid", getLoginUserId());//账户ID
            map.put("billno", billno);//单号
            map.put("paymethod", 10);//储值卡付款
            map.put("type", 3);//消费
            // A charge is sent as a negative movement: a deduction of 25.0 goes out as ywmoney and
            // realmoney -25.0. nowmoney is the balance as last loaded, before the deduction.
            map.put("ywmoney", -receive_money);
            map.put("realmoney", -receive_money);
            map.put("sendmoney", 0);
            map.put("nowmoney", memberInfo.getNowmoney());
            map.put("operatorcode", usercode);//操作员
            map.put("pwd", member_pwd);
            // Drops the first two characters of the bill number: "XS0012" becomes "0012". A bill
            // number shorter than two characters throws here.
            map.put("memo", billno.substring(2));
            list.add(map);
            JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberPay, new String[]{"json"}, JSON.toJSONString(list));
            if (obj != null) {
                this.type = obj.getString("type");
                this.msg = obj.getString("msg");
                JSONObject data = obj.getJSONObject("data");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isOk()) {
                otherPayDetail.isUser = true;
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        paysuccess();
                    }
                });
                if (BusinessActivity.instance != null) {
                    BusinessActivity.instance.posReset();
                    BusinessActivity.instance.newBill();
                    BusinessActivity.instance.updateMemberInfo(null);
                    BusinessActivity.instance.updateEmployee(null);
                    BusinessActivity.instance.updatePosState(PosEnum.INIT);
                    BusinessActivity.instance.clearAllData();

                }
            } else {
                tv_viprecharge_sure.setEnabled(true);
                showToastMsg(getMsg());
            }
            tv_viprecharge_cancel.setEnabled(true);
            tv_viprecharge_sure.setEnabled(!isOk());
        }
    }

    /*****************************************
     * 会员促销
     **************************************/
    private int CheckPromotionGoods(Goods goods) {

        // Returns the goods id when the goods has a promotion that applies to the current
        // customer, else -1. On a match it stamps goods.promoid with the plan id. Plans come from
        // the application's map keyed by goods id. With a member, the order is the plan for the
        // member's level, then the member-wide plan only if there is none, then the default plan.
        // Without a member, the order is the all-customers plan, then the non-member plan, then
        // the default plan. A plan that exists but has no relation for this goods ends the search
        // with -1; the later plans are not tried.
        Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();

        PromotionSort ps = map.get(goods.getId());
        if (ps != null) {
            if (memberInfo != null) {
                PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
                if (pp != null) {
                    PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                    if (rela != null) {
                        goods.promoid = pp.getId();
                        return goods.getId();
                    }
                } else {
                    pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
                    if (pp != null) {
                        PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                        if (rela != null) {
                            goods.promoid = pp.getId();
                            return goods.getId();
                        }
                    } else {
                        pp = ps.getDefaultPromotionPlan();
                        if (pp != null) {
                            PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                            if (rela != null) {
                                goods.promoid = pp.getId();
                                return goods.getId();
                            }
                        }
                    }
                }

            } else {
                PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
                if (pp != null) {
                    PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                    if (rela != null) {
                        goods.promoid = pp.getId();
                        return goods.getId();
                    }
                } else {
                    pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
                    if (pp != null) {
                        PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                        if (rela != null) {
                            goods.promoid = pp.getId();
                            return goods.getId();
                        }
                    } else {
                        pp = ps.getDefaultPromotionPlan();
                        if (pp != null) {
                            PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                            if (rela != null) {
                                goods.promoid = pp.getId();
                                return goods.getId();
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    /*****
     * 最优价格
     **/
    private double PromotionBesrPrice(double percent) {
        // Sums over lines with a positive total. For promoted goods, num times the value
        // CompareNumber.Compare_two gives for source price × percent and the promotion price. For
        // other goods, num times current sell price × percent. checkGoodsPromotionprice may lower
        // goods.sellprice along the way.
        double bestprice = 0;
        double memberprice = 0;
        for (int i = 0; i < billOrders.size(); i++) {
            int PromotionId = CheckPromotionGoods(billOrders.get(i).goods);
            if (billOrders.get(i).totalprice > 0) {
                if (PromotionId != -1) {//促销商品
                    double memberprice_ = billOrders.get(i).goods.sourceSellprice * percent;
                    double promotionprice_ = checkGoodsPromotionprice(billOrders.get(i).goods);
                    double min = CompareNumber.Compare_two(memberprice_, promotionprice_);
                    bestprice += billOrders.get(i).num * min;
                } else {
                    double member_ = billOrders.get(i).goods.getSellprice() * percent;
                    memberprice += billOrders.get(i).num * member_;
                }
            }
        }
        return bestprice + memberprice;
    }

    /**
     * 促销价打几折后
     *
     * @param percent
     * @return
     */
    private double PromotionDisaccountPrice(double percent) {
        // Applies percent on top of the promotion price for promoted goods and on the current sell
        // price for the rest. Zero-priced lines are counted too. If checkGoodsPromotionprice
        // returns 8 and percent is 0.5, a 3-unit line adds 3 × 4 = 12.
        double disaccountprice = 0;
        double memberprice = 0;
        for (int i = 0; i < billOrders.size(); i++) {
            int PromotionId = CheckPromotionGoods(billOrders.get(i).goods);
            if (PromotionId != -1) {//促销商品
                double promotionprice_ = checkGoodsPromotionprice(billOrders.get(i).goods);
                double max = promotionprice_ * percent;
                disaccountprice += billOrders.get(i).num * max;
            } else {
                double member_ = billOrders.get(i).goods.getSellprice() * percent;
                memberprice += billOrders.get(i).num * member_;
            }
        }
        return disaccountprice + memberprice;
    }


    /**
     * 非促销打几折后
     *
     * @param percent
     * @return
     */

    private double NoPromotion(double percent) {
        // Promoted goods keep their promotion price and only the other lines are discounted. With
        // percent 0.8, a 2-unit line at sell price 10 adds 16, while a promoted 2-unit line at 7
        // adds 14.
        double memberprice = 0;
        double promotionprice = 0;
        for (int i = 0; i < billOrders.size(); i++) {
            int PromotionId = CheckPromotionGoods(billOrders.get(i).goods);
            if (PromotionId != -1) {
                double promotionprice_ = checkGoodsPromotionprice(billOrders.get(i).goods);
                promotionprice += billOrders.get(i).num * promotionprice_;
            } else {
                double member_ = billOrders.get(i).goods.getSellprice() * percent;
                memberprice += billOrders.get(i).num * member_;
            }
        }
        return promotionprice + memberprice;
    }


    /**
     * Uses the same plan search order as CheckPromotionGoods, but returns a price and may lower
     * goods.sellprice in place. A discount-type plan prices at sourceSellprice × discount / 100,
     * rounded to 2 places: 12.00 with discount 85 gives 10.20. An amount-type plan uses the
     * relation's fixed sellprice. Once a plan is found, the current sellprice is returned even if
     * the goods has no relation in it. -1 comes back when the goods has no plans or none of the
     * three plans exist.
     */
    private double checkGoodsPromotionprice(Goods goods) {
        Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
        PromotionSort ps = map.get(goods.getId());
        if (ps != null) {
            if (memberInfo != null) {
                PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
                if (pp != null) {
                    PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                    if (rela != null) {
                        goods.promoid = pp.getId();
                        if (PromotionSaleEnum.折扣.isType(pp)) {
                            // Dividing by 100 always ends in a finite decimal, so divide without a
                            // scale cannot throw ArithmeticException here.
                            double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
                            // Keeps the lower price, so a promotion can lower sellprice but never
                            // raise it.
                            goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                        } else if (PromotionSaleEnum.金额.isType(pp)) {
                            double price = rela.getSellprice().doubleValue();
                            goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                        }
                    }
                    return goods.sellprice;
                } else {
                    pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
                    if (pp != null) {
                        PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                        if (rela != null) {
                            goods.promoid = pp.getId();
                            if (PromotionSaleEnum.折扣.isType(pp)) {
                                double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
                                goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                            } else if (PromotionSaleEnum.金额.isType(pp)) {
                                double price = rela.getSellprice().doubleValue();
                                goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                            }
                        }
                        return goods.sellprice;
                    } else {
                        pp = ps.getDefaultPromotionPlan();
                        if (pp != null) {
                            PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                            if (rela != null) {
                                goods.promoid = pp.getId();
                                if (PromotionSaleEnum.折扣.isType(pp)) {
                                    double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
                                    goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                                } else if (PromotionSaleEnum.金额.isType(pp)) {
                                    double price = rela.getSellprice().doubleValue();
                                    goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                                }
                            }
                            return goods.sellprice;
                        }
                    }
                }

            } else {
                PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
                if (pp != null) {
                    PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                    if (rela != null) {
                        goods.promoid = pp.getId();
                        if (PromotionSaleEnum.折扣.isType(pp)) {
                            double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
                            goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                        } else if (PromotionSaleEnum.金额.isType(pp)) {
                            double price = rela.getSellprice().doubleValue();
                            goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                        }
                    }
                    return goods.sellprice;
                } else {
                    pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
                    if (pp != null) {
                        PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                        if (rela != null) {
                            goods.promoid = pp.getId();
                            if (PromotionSaleEnum.折扣.isType(pp)) {
                                double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
                                goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                            } else if (PromotionSaleEnum.金额.isType(pp)) {
                                double price = rela.getSellprice().doubleValue();
                                goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                            }
                        }
                        return goods.sellprice;
                    } else {
                        pp = ps.getDefaultPromotionPlan();
                        if (pp != null) {
                            PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                            if (rela != null) {
                                goods.promoid = pp.getId();
                                if (PromotionSaleEnum.折扣.isType(pp)) {
                                    double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
                                    goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                                } else if (PromotionSaleEnum.金额.isType(pp)) {
                                    double price = rela.getSellprice().doubleValue();
                                    goods.sellprice = goods.sellprice > price? price : goods.sellprice;
                                }
                            }
                            return goods.sellprice;
                        }
                    }
                }

            }
        }
        return -1;
    }

    /**
     * 计算实际会员价（用于显示）flag=1按原价,flag=2按当前售价
     *
     * @return
     */
    public double checkMemberPrice(BillOrder bean, int flag) {
        // Works out the member price of one line, starting from the goods' current sellprice. That
        // price is returned unchanged when the goods cannot take the member price, or when
        // prefetype is "1" or any value other than 2 to 4. Prefetype "2" uses memberprice if it is
        // positive, and "4" uses memberprice2 if it is positive. Prefetype "3" applies the
        // member's percent to the source price (flag 1) or to the current price (flag 2). It needs
        // a non-null memberInfo, and a percent that is not a whole number throws in
        // Integer.parseInt.
        double mPrice;
        Goods goods = bean.goods;
        mPrice = goods.sellprice;
        if (goods.isCanSaleOff()) {//商品可享受会员价
            if (!"1".equals(memberInfo.getPrefetype())) {//是否会员特权
                if ("2".equals(memberInfo.getPrefetype())) {//会员优先
                    if (goods.memberprice > 0.0) {
                        mPrice = goods.memberprice;
                    }
                } else if ("3".equals(memberInfo.getPrefetype())) {//折扣优先
                    if (flag == 1) {
                        mPrice = DecimalUtils.getPercent(goods.sourceSellprice, Integer.parseInt(memberInfo.getPercent()));
                    } else {
                        mPrice = DecimalUtils.getPercent(goods.sellprice, Integer.parseInt(memberInfo.getPercent()));
                    }
                } else if ("4".equals(memberInfo.getPrefetype())) {//会员优惠价
                    if (goods.memberprice2 > 0.0) {
                        mPrice = goods.getMemberprice2();
                    }
                }
            }
        }
        return mPrice;
    }


    /**
     * 选优价格
     *
     * @param flag 选则原价还是当前售价
     */
    private double selectPrice(int flag) {
        // Reprices each line whose sellprice is positive and returns the sum of the line totals.
        // The new price is what CompareNumber.Compare_two gives for the current sellprice and
        // checkMemberPrice; it is written back into the goods, and reCalcuate refreshes the line
        // total. Lines priced 0 or less are skipped and add nothing. A flag other than 1 or 2
        // compares against 0.0. Because prices are overwritten, a second call starts from prices
        // already lowered, and paysuccess and printing save and print these prices.
        double total = 0;
        for (int i = 0; i < billOrders.size(); i++) {
            BillOrder item = billOrders.get(i);
            Goods goodsBean = item.goods;
            if (item.goods.sellprice > 0) {
                double checkMemberPrice = 0.0;
                if (flag == 1) {
                    checkMemberPrice = checkMemberPrice(item, 1);
                } else if (flag == 2) {
                    checkMemberPrice = checkMemberPrice(item, 2);
                }
                double min = CompareNumber.Compare_two(goodsBean.sellprice, checkMemberPrice);
                goodsBean.sellprice = min;
                item.reCalcuate();
                total += item.totalprice;
            }
        }
        return total;
    }

    /**
     * Machine type 4 only. On a background thread it raises the pin, waits 10 ms and then creates
     * the Connect.
     */
    private void initOubaMa() {
        if ("4".equals(machType)) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OBM.nativeSetGPIO(88, LEVEL_HIGH);
                                Thread.sleep(10);
                                connect = new Connect();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ).start();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (nfcEnable) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                String keys = "000000000000";
                byte[] key = StringByteUtils.hexStringToBytes(keys);
                try {
                    NfcUtils.playBeepSound(this);
                    byte[] blockData = NfcUtils.readCard(tag, 5, key);
                    String cardno = NfcUtils.bytesToHex(blockData);
                    // For example "123456FFFF…" becomes "123456".
                    cardno = cardno.substring(0, cardno.indexOf("F"));
                    et_vip_code.setText(cardno);
                    btn_sure.performClick();
                } catch (Exception e) {
                    showToastMsg(e.getMessage());
                }
            }
        }
    }

    /**
     * Card-reader callbacks arrive off the main thread. Each detection or error powers the card
     * down with cardOff and posts a message to mHandler, which does the UI work: what 1 carries
     * the PayCardInfo and what 2 an error text.
     */
    private ReadCardCallback readCardCallback = new ReadCardCallback.Stub() {
        @Override
        public void onCardDetected(PayCardInfo info) throws RemoteException {
            LogUtils.e("onCardDetected:" + info.toString());
            Message message = new Message();
            message.what = 1;
            message.obj = info;
            LakalaApplication.mHardwareOpt.cardOff(keyType);
            mHandler.sendMessage(message);

        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            LogUtils.e("onError:" + code + " " + message);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "code:" + code + " message:" + message;
            LakalaApplication.mHardwareOpt.cardOff(keyType);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onStartCheckCard() throws RemoteException {
            LogUtils.e("onStartCheckCard:正在检卡");
        }
    };

    public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, so these
     * cases run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayCardInfo cardInfo = (PayCardInfo) msg.obj;
                    String cardNo;
                    if (cardInfo != null) {
                        boolean isM1Auto = m1auth();
                        if (isM1Auto) {
                            cardNo = m1readblock();
                            et_vip_code.setText(cardNo);
                        } else {
                            // hardwareOpt is the same reader object that checkCard copied from the
                            // application, so the null check tells whether a check was ever
                            // started.
                            if (hardwareOpt != null) {
                                try {
                                    LakalaApplication.mHardwareOpt.cancelCheckCard();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            checkCard();//重新检卡
                        }
                    } else {
                        showToastMsg("已读取到卡资料");
                    }
                    break;

                case 2:
                    String str = getString(R.string.check_card_error) + (String) msg.obj;
                    showToastMsg(str);
                    //重新检卡
                    if (hardwareOpt != null) {
                        try {
                            LakalaApplication.mHardwareOpt.cancelCheckCard();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    checkCard();
            }
        }
    };

    /**
     * Copies the application's reader into hardwareOpt and starts a check that reports to
     * readCardCallback, with 0x08 and 120 as the reader's arguments. Does nothing when the
     * application has no reader.
     */
    private void checkCard() {
        try {
            hardwareOpt = LakalaApplication.mHardwareOpt;
            if (hardwareOpt != null) {
                hardwareOpt.checkCard(0x08, readCardCallback, 120);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Authenticates blockAddress with keyType and a fixed key; a result of 0 from mifareAuth means
     * success. A non-zero result powers the card down and tells the operator that authentication
     * failed or the card was pulled away too quickly.
     */
    private boolean m1auth() {
        boolean success = false;

        try {
            byte[] key = StringByteUtils.hexStringToBytes("000000000000");
            int result = LakalaApplication.mHardwareOpt.mifareAuth(keyType, blockAddress, key);

            if (result == 0) {
                success = true;
            } else {
                showToastMsg(getString(R.string.m1auth) + getString(R.string.fail)+"或取卡太快");
                LakalaApplication.mHardwareOpt.cardOff(keyType);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            showToastMsg(getString(R.string.m1auth) + getString(R.string.fail));
        }

        return success;
    }


    /**
     * Reads blockAddress into a 260-byte buffer and turns the whole buffer into hex, 520
     * characters, before extracting the card number. Returns "" when the read gives a non-zero
     * result or the call fails.
     */
    private String m1readblock() {
        String str = "";
        try {
            byte[] blockData = new byte[260];
            int result = LakalaApplication.mHardwareOpt.mifareReadBlock(blockAddress, blockData);//读取一个数据块. 如果要读取整个区,要读取各个块
            if (result == 0) {
                String newblockData = StringByteUtils.bytesToHexString(blockData);
                str = getCardNo(newblockData);

            } else {
                str = "";
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            showToastMsg(getString(R.string.m1readblock) + getString(R.string.fail));
            str = "";
        }

        return str;

    }

    /**
     * Keeps the hex text up to the first "F" and then drops its first four characters. For example
     * "0011223344F0…" has its first F at 10, giving "0011223344" and then "223344". Returns ""
     * when there is no "F" (indexOf is -1) or the first one sits before position 4, so
     * substring(4) never runs on a shorter string.
     */
    private String getCardNo(String newblockData) {
        if (newblockData.indexOf("F") < 4) {
            return "";
        }
        newblockData = newblockData.substring(0, newblockData.indexOf("F"));
        newblockData = newblockData.substring(4);
        return newblockData;
    }

    /*十六进制字符串转成字节数组*/
    public static byte[] hexString2Bytes(String src) {
        // Returns null for null, empty or odd-length input. Otherwise it upper-cases the text and
        // packs each pair of digits into one byte, high digit first: "1a2B" gives {0x1A, 0x2B}.
        byte[] ret = null;

        do {
            if ((src != null) && (!(src.equals(""))) && (src.length() % 2 == 0)) {
                src = src.toUpperCase();

                int len = src.length() / 2;
                ret = new byte[len];
                char[] tmp = src.toCharArray();
                for (int i = 0; i < len; ++i) {
                    int index = i * 2;
                    ret[i] = (byte) (charToByte(tmp[index]) << 4 | charToByte(tmp[index + 1]));
                }
            }

        } while (false);

        return ret;
    }

    private static byte charToByte(char c) {
        // Returns the character's position in the hex digit table, which is its value for
        // upper-case digits; hexString2Bytes upper-cases first, so lower-case input works too.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    //字节数组 倒序变正序 或 正序变倒序
    @SuppressWarnings("unchecked")
    private static <T> T invertArray(T input) {
        // Returns a reversed copy of any array, primitive or object, through
        // java.lang.reflect.Array, leaving the input untouched. Swaps stop at length/2, so the
        // middle element of an odd-length array stays put: {1,2,3} gives {3,2,1}. A non-array
        // argument makes Array.getLength throw IllegalArgumentException.
        int length = Array.getLength(input);
        Class<?> componentType = input.getClass().getComponentType();
        T result = (T) Array.newInstance(componentType, length);
        System.arraycopy(input, 0, result, 0, length);

        for (int i = 0; i < length / 2; i++) {
            Object temp = Array.get(result, i);
            Array.set(result, i, Array.get(result, length - i - 1));
            Array.set(result, length - i - 1, temp);
        }
        return result;
    }

    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // & 0xFF turns a signed byte into 0 to 255, so (byte) -1 gives "ff", which is then
            // upper-cased.
            String hex = Integer.toHexString(b[i] & 0xFF);
            // A single digit gets a leading zero so every byte takes two characters: {0x0A, (byte)
            // 0xF0} gives "0AF0".
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
