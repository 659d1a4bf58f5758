/*
 * Runs the checkout screen for a sale or a return. The amount due comes from the launching Intent,
 * and the cashier can key in cash, apply a whole-order discount, or pay by stored-value card,
 * Alipay or WeChat. Cash settlement and every completed mobile payment end in doPay, which works
 * out the change, prints the receipt on the configured device type, and calls paymentSuccess to
 * store the Payment, its detail lines and pay records. It then resets BusinessActivity and
 * finishes with result 200. QR payments run on a worker thread and a Timer and hand their results
 * back through mHandler. The shared fields remainAmount, payAmount, inputTotalMoney and saleAmount
 * are the state that every path reads and updates.
 */
package com.telrevia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.lakala.shouqian.HttpProxy;
import com.lakala.shouqian.LePos;
import com.telrevia.application.CrashHandler;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.Employee;
import com.telrevia.bean.Goods;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.MemberInfo;
import com.telrevia.bean.PayDetail;
import com.telrevia.bean.Payment;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.PosEnum;
import com.telrevia.bean.PromotionEnum;
import com.telrevia.bean.PromotionPlan;
import com.telrevia.bean.PromotionProdRela;
import com.telrevia.bean.PromotionSort;
import com.telrevia.bluetoothservice.PrintDataService;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.PaymentPayDB;
import com.telrevia.db.SystemDB;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.dialog.QRCodeDialog;
import com.telrevia.dialog.SaleOffDialog;
import com.telrevia.utils.CashierCheckUtils;
import com.telrevia.utils.CashierRoleEnum;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.DecimalUtils;
import com.telrevia.utils.GetNorNum;
import com.telrevia.utils.GetQRCodeUtil;
import com.telrevia.utils.LePayType;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.PayTypeEnum;
import com.telrevia.utils.PrintUtil;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.garrevan.HeziPrint;
import com.garrevan.MiroBexPrint;
import com.garrevan.LakalaPrint;
import com.garrevan.OubaMaPrint;
import com.renrario.obm.Connect;
import com.renrario.obm.OBM;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 收款界面，相当于进行结算操作 现金等相关支付手段
 */
public class OrderAccountActivity extends BaseActivity {
	
	/**
	 * Pin levels written to GPIO 88 on machine type "4", in onResume, onPause, onDestroy and the
	 * initOubaMa thread.
	 */
	private static final int LEVEL_HIGH = 1;
	private static final int LEVEL_LOW = 0;
	private static final String TAG = OrderAccountActivity.class.getSimpleName();
	private LinearLayout btn_orderaccount_backup;
	/**
	 * Assigned on the background thread started by initOubaMa, so onDestroy and doPay can run
	 * while it is still null; both of them check for that.
	 */
	private Connect connect;// 连接跑单
	String billno;
	TextView moneyInput, paymentLabelTv, needMoneyTv, returnMoneyTv, hasMoneyTv, payMoneyTv;
	Button payment_btn;
	MemberInfo memberInfo;
	Employee employee;
	/**
	 * The three amounts start equal in initParams. srcAmount stays the Intent amount, saleAmount
	 * is the total after any discount, and remainAmount is what is still due. For example, a due
	 * of 100 with 30 cash confirmed leaves payAmount 30 and remainAmount 70.
	 */
	double srcAmount;// 原始的总金额
	double saleAmount;// 销售的总金额
	double remainAmount;// 欠款金额,初始使用总金额
	double payAmount;// 已经交的金额
	/**
	 * 1 is a sale (the Intent default) and 2 is a return, as fillContent shows; paymentSuccess
	 * negates the stored amounts whenever this is not 1.
	 */
	int paymethod;
	String keyvalue_promotionPercent;// 打折的参数
	ArrayList<BillOrder> billOrders = null;
	String keyvalue_memberpercent;
	HashMap<String, Object> billMap = new HashMap<String, Object>();
	private Context mContext;
	String money_need;
	String blue_address;
	private static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";
	private String machType;// 判断设备类型
	/**
	 * While true, the next digit or quick-cash key replaces the input text instead of appending to
	 * it; inputMoney clears it on the first press.
	 */
	boolean keyFrist = true;// 第一次按键，或者有新用户刷卡等，初始化输入总额
	/**
	 * Set in onCreate so that other screens can reach the live checkout screen.
	 */
	public static OrderAccountActivity instance = null;
	private int level;
	/**
	 * Time of the last delete press; a second press within 200 ms clears the whole input.
	 */
	long cancelTime;// 上次点击删除的时间
	SystemDB systemdb;
	ImageView printImg;
	/**
	 * 输入的总金额
	 */
	public double inputTotalMoney;
	/**
	 * The change, set by showReturnMoney and by doPay; paymentSuccess stores it as
	 * Payment.returnmoney for sales.
	 */
	public double returnMoney;
	Handler handler = new Handler();
	/**
	 * paymentSuccess saves each of these two pay records whose isUser flag is set. The cash record
	 * is flagged by the confirm button; the other record is flagged when Alipay or WeChat settles.
	 */
	PayDetail cashPayDetail = new PayDetail();// 现金
	PayDetail otherPayDetail = new PayDetail();// 其他支付方式
	private String mOrderTime;// 创建单据时间
	/**
	 * 1 for Alipay, 3 for WeChat; copied from msg.arg1 when the QR dialog opens and sent back as
	 * arg2 by each poll result.
	 */
	private int mobilePayway;
	PaymentDB paymentDb;
	PaymentDetailDB paymentDetailDb;
	PaymentPayDB paymentPayDB;
	
	// 扫码支付
	private LePos lepos;
	String terminalSn;
	String terminalKey;
	/**
	 * "0" selects the HttpProxy precreate and query calls, "1" selects the LePos payQr and
	 * payCheckStatus calls; any other value only shows a toast in payFromQRCode.
	 */
	String payinterflag;
	private String mCallbackUrl = "http://www.pos-vendor.example/";
	/**
	 * Number of receipt copies, read from the PRINTNUMBER preference in initParams.
	 */
	private int printNumber = 1;
	/**
	 * Milliseconds the calling thread sleeps after each joined print thread, so copies come out
	 * one at a time.
	 */
	private long sleepTime = 3000;// 打印多次时的间隔休眠时间
	private HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
	private MiroBexPrint miroBexPrint = null;
	private LakalaPrint lakalaPrint = null;
	private Bitmap qrBitmap;
	
	/**
	 * Polls the payment status every 2 s; queryTimeCount counts the polls, and at 20 (about 40 s)
	 * the payment is treated as failed. A cancelled java.util.Timer cannot schedule again, so the
	 * cancel paths replace it with a new Timer.
	 */
	private Timer queryTimer = new Timer();
	private int queryTimeCount;
	
	// 当前支付方式
	private int PAY_TYPE = 2;
	private int QRCODE = 1;
	private QRCodeDialog qrDialog;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there even
	 * when the message is sent from the worker thread or the Timer thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == QRCODE) {
				if(qrBitmap!=null){
					// On cancel, polling stops, the Timer is replaced and a new bill number is
					// taken, so a later attempt does not reuse the number sent with this QR code.
					qrDialog = new QRCodeDialog(OrderAccountActivity.this, qrBitmap, new QRCodeDialog.CancelInter() {
						@Override
						public void cancel() {
							queryTimer.cancel();
							queryTimer = new Timer();
							newBill();
						}
					},msg.obj.toString());
					qrDialog.show();
					mobilePayway = msg.arg1;
					// The first poll runs after 2 s and then every 2 s, on the Timer's own thread
					// rather than the main thread.
					queryTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							queryTimeCount++;
							
							String trade_no = "";
							// HttpProxy is queried with the bill number as is; LePos gets it with
							// dashes removed, the same form payFromQRCode used when creating the
							// code.
							if( payinterflag.equals("0")){
								try {
									trade_no = hp.query(billno);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								try{
									trade_no = lepos.payCheckStatus(billno.replace("-", ""), "2");
								}catch (Exception e){
									e.printStackTrace();
								}
								
							}
							
							// Each poll builds its result on mHandler so that it is handled on the
							// main thread; arg2 tells the handler which pay way succeeded.
							Message msg = mHandler.obtainMessage();
							msg.what = PAY_TYPE;
							msg.arg2 = mobilePayway;
							// A non-blank trade number means the payment went through. Because the
							// count is reset to 0 here, the timeout check below cannot also fire
							// in the same run.
							if(StringUtils.isNotBlank(trade_no)) {
								msg.arg1 = 1;
								msg.obj = trade_no;
								mHandler.sendMessage(msg);
								queryTimeCount = 0;
							}
							// After 20 polls with no trade number, a failure message is sent and
							// the count starts again.
							if(queryTimeCount >= 20) {
								msg.arg1 = 2;
								mHandler.sendMessage(msg);
								queryTimeCount = 0;
							}
						}
					},2000,2000);
				}else{
					showToastMsg("二维码支付出现异常，请重试");
					newBill();
				}
			} else if(msg.what == PAY_TYPE) {
				if(msg.arg1 == 1) {
					qrDialog.dismiss();
					queryTimer.cancel();
					showToastMsg("支付成功");
					// The rest of the bill counts as paid. For example, 30 paid earlier in cash
					// plus 70 still due makes payAmount 100, and remainAmount then drops to 0.
					payAmount = DecimalUtils.formatComma2BigDecimal(new BigDecimal(remainAmount).add(new BigDecimal(payAmount))).doubleValue();
					queryTimeCount = 0;
					remainAmount = 0;
					// arg2 1 is Alipay and 3 is WeChat. The trade number from the poll goes into
					// wx_trade and the bill number into wx_client_sn before doPay settles the
					// sale.
					if(msg.arg2 == 1) {
						//支付宝
						inputTotalMoney = remainAmount;
						otherPayDetail.isUser = true;
						otherPayDetail.paymethod = PayTypeEnum.AliPay.getVal();
						otherPayDetail.wx_trade = msg.obj.toString();
						otherPayDetail.wx_client_sn = billno;
						doPay(PayTypeEnum.AliPay.getVal());
					} else if(msg.arg2 == 3) {
						//微信
						otherPayDetail.isUser = true;
						otherPayDetail.paymethod = PayTypeEnum.WeChatPay.getVal();
						inputTotalMoney = remainAmount;
						otherPayDetail.wx_trade = msg.obj.toString();
						otherPayDetail.wx_client_sn = billno;
						doPay(PayTypeEnum.WeChatPay.getVal());
					}
				} else if(msg.arg1 == 2) {
					// Timeout path: the dialog closes, the Timer is replaced so a new attempt can
					// schedule, and a fresh bill number is taken.
					qrDialog.dismiss();
					queryTimer.cancel();
					queryTimer = new Timer();
					showToastMsg("支付失败，请重试");
					queryTimeCount = 0;
					newBill();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature above must be called before setContentView, which is why the window
		// is set up before the layout.
		setContentView(R.layout.order_accounts);
		instance = this;
		mContext = this;
		// initParams below creates systemdb, so it has to run before the two getSysParams reads
		// that follow it.
		String storeid = SharedPreferencesUtil.getString("LOGIN_USER_STOREID", "");
		// 初始化参数信息 & 传参
		initParams();
		// 初始化会员打折&促销打折
		keyvalue_memberpercent = systemdb.getSysParams(storeid, "memberPercent");
		keyvalue_promotionPercent = systemdb.getSysParams(storeid, "promotionPercent");
		// 获取View
		initViews();
		// initViews has already looked up the TextViews and payment_btn, which initEvents and
		// fillContent both use.
		initOubaMa();
		// 初始化事件
		initEvents();
		// 初始化金额
		fillContent();
		// Runs last because it clicks buttons whose listeners initEvents has just set.
		checkDefaultPayWay();
	}
	
	/**
	 * Reads the PAY_WAY preference (default 现金) and triggers the matching pay button as if tapped;
	 * cash or an unknown value leaves the screen on cash entry.
	 */
	private void checkDefaultPayWay() {
		String payway = SharedPreferencesUtil.getString("PAY_WAY", "现金");
		switch (payway) {
		case "现金":
			break;
		case "储值卡":
			findViewById(R.id.btn_member_pay).performClick();
			break;
		case "支付宝":
			findViewById(R.id.btn_alipay_pay).performClick();
			break;
		case "微信":
			findViewById(R.id.btn_wechat_pay).performClick();
			break;
		}
	}
	
	/**
	 * 初始化集采设备
	 */
	private void initMiroBex() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pin 88 is held high only while the screen is in the foreground on machine type "4".
		if ("4".equals(machType)) {
			OBM.nativeSetGPIO(88, LEVEL_LOW);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if ("4".equals(machType)) {
			OBM.nativeSetGPIO(88, LEVEL_HIGH);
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
		if ("5".equals(machType)) {
			// Machine type "5" releases the MiroBexPrint created in initParams.
			if (miroBexPrint != null) {
				miroBexPrint.onDestoryLoad();
			}
		}
	}
	
	// 初始化参数
	public void initParams() {
		Intent intent = getIntent();
		// A missing amount extra gives 0, and all three amounts start from the same value.
		double the_total = intent.getDoubleExtra("amount", 0);
		remainAmount = the_total;
		saleAmount = the_total;
		srcAmount = the_total;
		billno = intent.getStringExtra("billno");
		memberInfo = (MemberInfo) intent.getSerializableExtra("member");
		employee = (Employee) intent.getSerializableExtra("employee");
		paymethod = intent.getIntExtra("paymethod", 1);
		billOrders = (ArrayList<BillOrder>) intent.getSerializableExtra("billOrders");
		paymentDb = new PaymentDB(this);
		paymentDetailDb = new PaymentDetailDB(this);
		paymentPayDB = new PaymentPayDB(this);
		systemdb = new SystemDB(this);
		// The log text records the bill number and the orders as JSON. If checkBillno returns
		// false, newBill takes the next number and the log notes both the old and the new one.
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + ":" + "进行结账:" + billno + "\r\n");
		sb.append(JSONObject.toJSONString(billOrders));
		sb.append("\r\n");
		// 检查单据号是否存在
		if (!paymentDb.checkBillno(getStoreId(), billno)) {
			// 重新生成单据号，防止单号重复
			final String oldbillno = billno;
			newBill();
			sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + "进入时原单号" + oldbillno + "已用:重新生成单号:" + billno + "\r\n");
		}
		sb.append("\r\n");
		CrashHandler.saveLogToFile(sb.toString());
		addDataBase(paymentDb, paymentDetailDb, paymentPayDB, systemdb);
		// 获取设备类型
		machType = SharedPreferencesUtil.getString("MACH_TYPE", "");
		
		// 扫码支付参数
		terminalSn = SharedPreferencesUtil.getString("TERMINAL_SN", "");
		terminalKey = SharedPreferencesUtil.getString("TERMINAL_KEY", "");
		payinterflag = SharedPreferencesUtil.getString("PAYINTERFLAG", "");
		// 初始化lepos对象
		lepos = new LePos(terminalSn, terminalKey, "", "192.168.8.1");
		
		// 打印次数
		String printNum = SharedPreferencesUtil.getString("PRINTNUMBER", "1");
		// A PRINTNUMBER value that is not a whole number makes Integer.valueOf throw here during
		// onCreate.
		printNumber = Integer.valueOf(printNum);
		// 当前蓝牙地址
		blue_address = SharedPreferencesUtil.getString("BLUETOOTH_EQUIPMENT", "");
		// 集采设备初始化
		if ("5".equals(machType)) {
			miroBexPrint = new MiroBexPrint(mContext, this);
		}
		// 拉卡拉设备绑定打印服务
		if ("2".equals(machType)) {
			lakalaPrint = new LakalaPrint(mContext);
			lakalaPrint.bindService();
		}
	}
	
	// 初始化信息
	public void fillContent() {
		// With ISPAYALL "1", the input is prefilled with the full remaining amount and
		// inputTotalMoney is set, so a single confirm pays everything; otherwise the input starts
		// empty. For returns the label becomes 应退 in orange, and hasMoneyTv is filled only for
		// sales.
		String payallmoney = SharedPreferencesUtil.getString("ISPAYALL", "");
		if (paymethod == 2) {// 退货
			paymentLabelTv.setText("应退");
			paymentLabelTv.setTextColor(this.getResources().getColor(R.color.orange));
			needMoneyTv.setText(MathUtils.getFormat(remainAmount));
			if ("1".equals(payallmoney)) {
				moneyInput.setText(MathUtils.getFormat(remainAmount, MathUtils.df_1bit));
				inputTotalMoney = remainAmount;
			} else {
				moneyInput.setText("");
			}
		} else {
			needMoneyTv.setText(MathUtils.getFormat(remainAmount));
			hasMoneyTv.setText(MathUtils.getFormat(remainAmount));
			if ("1".equals(payallmoney)) {
				moneyInput.setText(MathUtils.getFormat(remainAmount, MathUtils.df_1bit));
				inputTotalMoney = remainAmount;
			} else {
				moneyInput.setText("");
			}
		}
		// money_need is the formatted text, not a number.
		money_need = needMoneyTv.getText().toString().trim();
	}
	
	// 获取相应的View
	public void initViews() {
		moneyInput = (TextView) findViewById(R.id.paycash_et);
		paymentLabelTv = (TextView) findViewById(R.id.paymentlab_tv);
		returnMoneyTv = (TextView) findViewById(R.id.money_return_tv);
		needMoneyTv = (TextView) findViewById(R.id.money_need_tv);
		hasMoneyTv = (TextView) findViewById(R.id.money_has_tv);
		payMoneyTv = (TextView) findViewById(R.id.money_pay_tv);
		btn_orderaccount_backup = (LinearLayout) findViewById(R.id.btn_orderaccount_backup);
		payment_btn = (Button) findViewById(R.id.payment_btn);
	}
	
	// 输入现金
	public void inputMoney(int money, boolean input) {
		if (keyFrist) {// 第一次输入值"覆盖"
			keyFrist = false;
			try {
				inputTotalMoney = money;
				moneyInput.setText(String.valueOf(money));
			} catch (Exception e) {
			}
		} else {
			if (input) {
				String value = moneyInput.getText().toString(); // 获取mInputEt的内容
				value += money;
				try {
					inputTotalMoney = Double.parseDouble(value);
					moneyInput.setText(value);
				} catch (Exception e) {
				}
			} else {
				inputTotalMoney += money;
				DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
				moneyInput.setText(MathUtils.getFormat(inputTotalMoney, format));
			}
			System.out.println("--------" + "输入的总金额" + "--------" + inputTotalMoney);
		}
		// 显示
		showReturnMoney();
	}
	
	/**
	 * 显示找零
	 */
	private void showReturnMoney() {
		
		// Change is shown only when the input exceeds saleAmount; otherwise the change text is
		// left untouched. For example, 100 against 87.5 gives 12.5, computed to 7 significant
		// digits before LakalaApplication.getBigDecimal.
		if (inputTotalMoney > saleAmount) {
			BigDecimal retDec = new BigDecimal(inputTotalMoney).subtract(new BigDecimal(saleAmount), MathContext.DECIMAL32);
			retDec = LakalaApplication.getBigDecimal(retDec);
			returnMoneyTv.setText(MathUtils.getFormat(retDec));
			returnMoney = retDec.doubleValue();
		}
	}
	
	// 输入小数点
	public void addPt(String money) {
		// Appends "." or "00" and reparses. If the result is not a number, such as "." on an empty
		// field or "5..", the exception is swallowed and the text stays unchanged.
		try {
			String value = moneyInput.getText().toString(); // 获取mInputEt的内容
			value += money;
			inputTotalMoney = Double.parseDouble(value);
			moneyInput.setText(value);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 支付，结算成功
	 * 
	 * @param paytype
	 *            判断支付方式，其中每个实体类包含支付方式的类型
	 */
	public void paymentSuccess(int paytype) {
		// Builds the Payment header from the login, store and cashier ids, which are parsed as
		// ints, plus the bill number, member and employee.
		Payment payment = new Payment();
		payment.userid = Integer.parseInt(getLoginUserId());
		payment.storeId = Integer.parseInt(getStoreId());
		// The bill number is checked again here; a false result switches to the next number and
		// logs the orders under it before anything is saved.
		if (!paymentDb.checkBillno(getStoreId(), billno)) {
			// 重新生成单据号，防止单号重复
			final String oldbillno = billno;
			newBill();
			StringBuffer sb = new StringBuffer();
			sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + "结算时原单号" + oldbillno + "已用:重新生成单号:" + billno + "\r\n");
			sb.append(JSONObject.toJSONString(billOrders));
			sb.append("\r\n");
			CrashHandler.saveLogToFile(sb.toString());
		}
		payment.note = billno;
		payment.cashier = Integer.parseInt(getCashier());
		if (memberInfo != null) {
			payment.membercode = memberInfo.getCode();
			payment.memberId = memberInfo.getId();
		}
		if (employee != null) {
			payment.employee = employee.getId();
			payment.employeecode = employee.getCode();
		}
		payment.paytype = paytype;
		payment.isupdate = 0;
		payment.paymethod = paymethod;
		payment.total = saleAmount;
		// getmoney is saleAmount for Alipay or WeChat under the customer-scans-QR setting, the
		// keyed input for sales, and 0 for returns. returnmoney is the change for sales and
		// -saleAmount otherwise.
		if ("顾客扫描支付二维码".equals(SharedPreferencesUtil.getString("PAY_SET", "")) && (paytype == PayTypeEnum.AliPay.getVal() || paytype == PayTypeEnum.WeChatPay.getVal())) {
			payment.getmoney = saleAmount;
		} else if (paymethod == 1) {
			payment.getmoney = inputTotalMoney;
		} else {
			payment.getmoney = 0;
		}
		if (paymethod == 1) {
			payment.returnmoney = returnMoney;
		} else {
			payment.returnmoney = -saleAmount;
		}
		
		// 保存Payment
		String pkid = paymentDb.savePayment(payment);
		
		// 保存PaymentDetail
		if (billOrders != null) {
			ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();
			int paymentid = Integer.parseInt(pkid);
			for (BillOrder bo : billOrders) {
				PaymentDetail detail = new PaymentDetail();
				if (paymethod == 1) {
					BigDecimal decimal_bo_totalprice = LakalaApplication.getSaleSetBigDecimal(bo.totalprice);
					double double_bo_totalprice = decimal_bo_totalprice.doubleValue();
					detail.productid = bo.goods.id;
					detail.total = double_bo_totalprice;
					detail.count = bo.num;
					detail.promoid = bo.goods.promoid;
					detail.price = bo.goods.sellprice;
					detail.shopcode = bo.goods.code;
					detail.goodsname = bo.goods.name;
					detail.paymentid = paymentid;
				} else {
					BigDecimal decimal_bo_totalprice = LakalaApplication.getSaleSetBigDecimal(bo.totalprice);
					double double_bo_totalprice = -decimal_bo_totalprice.doubleValue();
					detail.productid = bo.goods.id;
					detail.total = double_bo_totalprice;
					detail.count = -bo.num;
					detail.promoid = bo.goods.promoid;
					detail.price = -bo.goods.sellprice;
					detail.shopcode = bo.goods.code;
					detail.goodsname = bo.goods.name;
					detail.paymentid = paymentid;
				}
				
				if (bo.totalprice == 0.0) {
					detail.SalesType = 3;
				} else {
					detail.SalesType = paymethod;
				}
				details.add(detail);
			}
			
			paymentDetailDb.savePaymentDetail(details);
		}
		
		// 保存PaymentPay
		if (cashPayDetail.isUser) {
			cashPayDetail.total = new BigDecimal(saleAmount);
			cashPayDetail.finaltotal = new BigDecimal(saleAmount);
			cashPayDetail.paymentid = Integer.parseInt(pkid);
			paymentPayDB.savePayDetail(cashPayDetail);
		}
		
		if (otherPayDetail.isUser) {
			otherPayDetail.total = new BigDecimal(saleAmount);
			otherPayDetail.finaltotal = new BigDecimal(saleAmount);
			otherPayDetail.paymentid = Integer.parseInt(pkid);
			paymentPayDB.savePayDetail(otherPayDetail);
		}
	}
	
	// 现金等支付手段，当前支付方式的参数
	public void doPay(final int paytype) {
		// 检查单据号是否存在
		if (!paymentDb.checkBillno(getStoreId(), billno)) {
			// 重新生成单据号，防止单号重复
			final String oldbillno = billno;
			newBill();
			StringBuffer sb = new StringBuffer();
			sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + "付款时原单号" + oldbillno + "已用:重新生成单号:" + billno + "\r\n");
			sb.append(JSONObject.toJSONString(billOrders));
			sb.append("\r\n");
			CrashHandler.saveLogToFile(sb.toString());
		}
		
		// Steps: check the bill number, show the paid totals, compute the change, print when
		// enabled, save, upload, reset the sale screen, return result 200 and finish one second
		// later.
		BigDecimal totalBg = new BigDecimal(inputTotalMoney);
		DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
		String total = format.format(totalBg);
		// The paid total shown is earlier partial payments plus this input, e.g. 30 + 70 = 100.
		BigDecimal payBd = new BigDecimal(payAmount).add(new BigDecimal(inputTotalMoney));
		hasMoneyTv.setText(total);
		payMoneyTv.setText(format.format(payBd));
		
		// Change is input minus what is still due, kept to 7 significant digits, then rounded by
		// the sale setting's mantissa method: 2 truncates to 1 place, 3 truncates to a whole unit,
		// 4 rounds half up to a whole unit, and 5 rounds half up to 1 place. For example, 12.54
		// becomes 12.5, 12, 13 and 12.5 respectively; any other method keeps it unchanged.
		retDec = totalBg.subtract(new BigDecimal(remainAmount), MathContext.DECIMAL32);
		if (LakalaApplication.saleSet != null && LakalaApplication.saleSet.getMantissamethod() != null) {
			if (LakalaApplication.saleSet.getMantissamethod() == 2) {
				retDec = retDec.setScale(1, BigDecimal.ROUND_DOWN);
			} else if (LakalaApplication.saleSet.getMantissamethod() == 3) {
				retDec = retDec.setScale(0, BigDecimal.ROUND_DOWN);
			} else if (LakalaApplication.saleSet.getMantissamethod() == 4) {
				retDec = retDec.setScale(0, BigDecimal.ROUND_HALF_UP);
			} else if (LakalaApplication.saleSet.getMantissamethod() == 5) {
				retDec = retDec.setScale(1, BigDecimal.ROUND_HALF_UP);
			}
		}
		returnMoneyTv.setText(format.format(retDec));
		returnMoney = retDec.doubleValue();
		
		// 是否打印
		final String print_or_not = SharedPreferencesUtil.getString("ISPRINTORNOT", "");
		// 打印类型
		final String mach_type = SharedPreferencesUtil.getString("MACH_TYPE", "");
		// When printing is on, each order's totalprice is first rewritten in place through
		// getSaleSetBigDecimal, so paymentSuccess later reads the rewritten values.
		if ("1".equals(print_or_not)) {
			for (int i = 0; i < billOrders.size(); i++) {
				final BillOrder orders = billOrders.get(i);
				double double_bill_totalprice = LakalaApplication.getSaleSetBigDecimal(orders.totalprice).doubleValue();
				orders.totalprice = double_bill_totalprice;
			}
			
			// 标准POS打印
			if ("0".equals(mach_type) && StringUtils.isNotBlank(blue_address)) {
				final PrintDataService printDataService = new PrintDataService(mContext, blue_address);
				for (int i = 0; i < printNumber; i++) {
					try {
						Thread toothTh = new Thread(new Runnable() {
							
							@Override
							public void run() {
								printDataService.PrintData(billno, MathUtils.getFormat(saleAmount, format), MathUtils.getFormat(payAmount + inputTotalMoney, format), MathUtils.getFormat(retDec, format),
										null, null, null, null, billOrders, paytype);
							}
						});
						
						toothTh.start();
						toothTh.join();
						Thread.sleep(sleepTime);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			
			// 河姿POS打印
			if ("1".equals(mach_type)) {
				// The whole copy loop for type "1" runs while holding this activity's monitor.
				synchronized (this) {
					final HeziPrint heziPrint = new HeziPrint(mContext);
					for (int i = 0; i < printNumber; i++) {
						try {
							Thread heziDev = new Thread(new Runnable() {
								
								@Override
								public void run() {
									heziPrint.HeziPrintDev(billno, MathUtils.getFormat(saleAmount, format), MathUtils.getFormat(payAmount + inputTotalMoney, format), MathUtils.getFormat(retDec, format),
											null, null, null, null, billOrders, paytype);
								}
							});
							heziDev.start();
							heziDev.join();
							Thread.sleep(sleepTime);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			
			// 拉卡拉POS打印
			if ("2".equals(mach_type)) {
				// Uses the LakalaPrint bound in initParams and passes the raw amounts and the
				// format, not preformatted strings.
				for (int i = 0; i < printNumber; i++) {
					try {
						Thread lakalaDev = new Thread(new Runnable() {
							public void run() {
								lakalaPrint.printTicketInfo(billno, billOrders, saleAmount, format, payAmount, inputTotalMoney, null, 0, paytype);
							}
						});
						lakalaDev.start();
						lakalaDev.join();
						Thread.sleep(sleepTime);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			
			// 商米设备打印
			if ("3".equals(mach_type)) {
				final SunmiPrintDev sunmiPrintDev = new SunmiPrintDev(mContext);
				for (int i = 0; i < printNumber; i++) {
					try {
						Thread sunmiTh = new Thread(new Runnable() {
							
							@Override
							public void run() {
								sunmiPrintDev.pirntPayTicket(billno, MathUtils.getFormat(saleAmount, format), MathUtils.getFormat(payAmount + inputTotalMoney, format), MathUtils.getFormat(retDec, format),
										null, null, null, null, billOrders, paytype);
							}
						});
						
						sunmiTh.start();
						sunmiTh.join();
						Thread.sleep(sleepTime);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			
			// 凹巴码POS打印
			if ("4".equals(mach_type)) {
				// When connect (not yet opened by initOubaMa's thread) or os is null only a toast
				// is shown; the sale is still saved below.
				if (connect != null && connect.os != null) {
					final OubaMaPrint oubaMaDev = new OubaMaPrint(mContext);
					for (int i = 0; i < printNumber; i++) {
						try {
							Thread oubaDev = new Thread(new Runnable() {
								
								@Override
								public void run() {
									oubaMaDev.PrintTicket(connect.os, billno, MathUtils.getFormat(saleAmount, format), MathUtils.getFormat(payAmount + inputTotalMoney, format),
											MathUtils.getFormat(retDec, format), null, null, null, null, null, billOrders, null, null, paytype);
								}
							});
							oubaDev.start();
							oubaDev.join();
							Thread.sleep(sleepTime);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					showToastMsg("连接失败...");
				}
			}
			
			// 集采POS打印
			if ("5".equals(mach_type)) {
				for (int i = 0; i < printNumber; i++) {
					try {
						Thread mirobexTh = new Thread(new Runnable() {
							
							@Override
							public void run() {
								miroBexPrint.sellAccountPrint(billno, MathUtils.getFormat(saleAmount, format), MathUtils.getFormat(payAmount + inputTotalMoney, format),
										MathUtils.getFormat(retDec, format), null, null, null, null, null, billOrders, null, null, paytype);
							}
						});
						mirobexTh.start();
						mirobexTh.join();
						Thread.sleep(sleepTime);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			
			// 串口打印
			if ("6".equals(mach_type)) {
				// PrintUtil.getInstance opens the serial port from the stored device and baud
				// rate. The copies are then sent back to back with no pause, and any exception
				// stops the remaining copies.
				try {
					String device = SharedPreferencesUtil.getString("serialport", "");
					String baudrate = SharedPreferencesUtil.getString("baudrate", "");
					PrintUtil.getInstance(this, device, baudrate);// 串口初始化
					for (int i = 0; i < printNumber; i++) {
						PrintUtil.printSerial(PrintUtil.getPrintPage(billno, MathUtils.getFormat(saleAmount, format), MathUtils.getFormat(payAmount + inputTotalMoney, format),
								MathUtils.getFormat(retDec, format), null, null, null, null, null, billOrders, null, null, paytype));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}// 是否打印END
		// Runs after printing, using the inputTotalMoney and returnMoney values set above.
		paymentSuccess(paytype);

		getlakalaApplication().uploadSellRecord();
		//清空单据
		BusinessActivity.instance.billOrders.clear();//需要先清除之前的单据
		BusinessActivity.instance.billAdapter.notifyDataSetChanged();
		BusinessActivity.instance.calcuateTotal();
		BusinessActivity.instance.newBill();
		BusinessActivity.instance.updateMemberInfo(null);
		BusinessActivity.instance.updateEmployee(null);
		BusinessActivity.instance.updatePosState(PosEnum.INIT);
		BusinessActivity.instance.clearAllData();
		BusinessActivity.instance.tv_business_order.setTextColor(getResources().getColor(R.color.black));
		
		// The caller receives the total, the paid amount and the change as formatted strings, with
		// result code 200.
		Intent data = new Intent();
		data.putExtra("total", MathUtils.getFormat(saleAmount, format));
		data.putExtra("getmoney", MathUtils.getFormat(payAmount + inputTotalMoney, format));
		data.putExtra("returnmoney", MathUtils.getFormat(retDec.doubleValue(), format));
		
		// 写完日志保存到文本里面
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + ":结账完成:" + billno + "\r\n");
		sb.append("\r\n");
		CrashHandler.saveLogToFile(sb.toString());
		setResult(200, data);
		// The confirm handler disabled payment_btn before calling doPay; it is re-enabled here
		// just before the screen closes, one second later on the main thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				payment_btn.setEnabled(true);
				finish();
			}
		}, 1000);
		
	}
	
	public void finishCash() {
		
	}
	
	/**
	 * Held as a field so that the print Runnables in doPay can read its value after the rounding
	 * step has reassigned it.
	 */
	BigDecimal retDec;
	
	/**
	 * 应付金额转换为以分为单位的字符串
	 * 
	 * @return
	 */
	private String getAmount() {
		// Converts the displayed amount due to whole cents, e.g. "12.34" gives "1234" after
		// Math.round; empty text is returned unchanged.
		String amount = needMoneyTv.getText().toString();
		if (!TextUtils.isEmpty(amount)) {
			double amountDouble = Double.parseDouble(amount);
			amountDouble = amountDouble * 100;
			long amountTemp = Math.round(amountDouble);
			amount = String.valueOf(amountTemp);
		}
		return amount;
	}
	
	// 各种事件
	public void initEvents() {
		// 创建单据时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Records the time the screen set up its events, formatted to the second.
		mOrderTime = df.format(new Date());
		btn_orderaccount_backup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 点按键清除，金额清0
		findViewById(R.id.keyclear_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing also undoes partial payments: payAmount goes back to 0 and remainAmount
				// back to saleAmount.
				moneyInput.setText("");
				inputTotalMoney = 0;
				returnMoney = 0;
				payAmount = 0;
				remainAmount = saleAmount;
				returnMoneyTv.setText("");
				needMoneyTv.setText(MathUtils.getFormat(remainAmount));
				hasMoneyTv.setText("");
				payMoneyTv.setText("");
			}
		});
		
		// 删除
		findViewById(R.id.delete_img).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Two presses within 200 ms clear the input. Otherwise one character is removed,
				// e.g. "12.5" becomes "12." and parses as 12. If that empties the field, the total
				// becomes 0 and the handler returns before updating cancelTime or the change.
				if ((System.currentTimeMillis() - cancelTime) < 200) { // 连续点击两次

					moneyInput.setText("");
					inputTotalMoney = 0;
				} else {
					if (moneyInput.getText().length() > 0) { // 删除一位
						CharSequence money = moneyInput.getText().subSequence(0, moneyInput.getText().length() - 1);
						moneyInput.setText(money);
						if (money.length() == 0) {
							inputTotalMoney = 0;
							return;
						}
						try {
							inputTotalMoney = Double.parseDouble(moneyInput.getText().toString());
						} catch (Exception e) {
						}
					}
				}
				cancelTime = System.currentTimeMillis();
				// 显示
				showReturnMoney();
			}
		});
		
		// 点确定，进行结算
		payment_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With IS_LIMIT_CASH "1", cash confirmation is refused outright.
				String is_limit_cash = SharedPreferencesUtil.getString("IS_LIMIT_CASH", "0");
				if ("1".equals(is_limit_cash)) {
					showToastMsg("已打开限制使用现金设置，请在设置关闭");
					return;
				}
				// Input below the amount due is booked as a partial payment. For example, 30
				// against 100 leaves payAmount 30 and remainAmount 70, and the input is cleared.
				// Input at or above the amount due settles the bill as cash.
				if (inputTotalMoney < remainAmount) {// 部分支付
					BigDecimal paybg = new BigDecimal(payAmount).add(new BigDecimal(inputTotalMoney));
					payAmount = paybg.doubleValue();
					BigDecimal ret = new BigDecimal(remainAmount).subtract(new BigDecimal(inputTotalMoney));
					remainAmount = ret.doubleValue();
					payMoneyTv.setText(MathUtils.getFormat(new BigDecimal(payAmount)));
					hasMoneyTv.setText(MathUtils.getFormat(ret));
					moneyInput.setText("");
					inputTotalMoney = 0;
				} else {
					payment_btn.setEnabled(false);
					cashPayDetail.isUser = true;
					cashPayDetail.setPaymethod(PayTypeEnum.Cash.getVal());
					doPay(1);
				}
				
			}
		});
		
		// 点整单折扣
		findViewById(R.id.sale_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 判断是否有权限
				if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.整单折扣)) {
					// 判断当前的是打开，还是关闭
					if ("Y".equals(keyvalue_promotionPercent)) {
						// 配置开启，则直接打折，不用区分商品优惠还是不优惠
						new SaleOffDialog(OrderAccountActivity.this, srcAmount, 0, new IDialogListener() {
							
							@Override
							public void onSelect(Context ctx, IDialogEvent event, Object... params) {
								if (IDialogEvent.SURE == event) {
									remainAmount = saleAmount = (Double) params[0];
									double d_sale = (Double) params[1];
									double disAmt = remainAmount;
									LogUtils.v("++++++++促销商品打折的金额remainAmount++++++++" + remainAmount);
									goodsItemDisAmt(1, disAmt, d_sale);
									// 则从新加载界面内容
									fillContent();
								}
							}
						}).show();
					} else {
						// 配置没开启，则需要区分商品是不是优惠商品，不是优惠的则进行打折，参与打折的即进行平均分配金额
						// 1.找到所有的优惠商品的金额
						double goodsPromotionAmount = getGoodsPromotionAmount();
						// 2.找到所有非优惠的商品的金额
						double normal = srcAmount - goodsPromotionAmount;
						new SaleOffDialog(OrderAccountActivity.this, normal, goodsPromotionAmount, new IDialogListener() {
							
							@Override
							public void onSelect(Context ctx, IDialogEvent event, Object... params) {
								if (IDialogEvent.SURE == event) {

									double d_sale = (Double) params[1];
									double disMoney = (Double) params[0];
									saleAmount = remainAmount = disMoney;
									// Only the lines of goods without a promotion are discounted (type
									// 2): by the rate, or each by an equal share of the amount taken off.
									double disAmt = srcAmount - remainAmount;
									LogUtils.v("++++++++促销商品不打折的金额remainAmount++++++++" + remainAmount);
									goodsItemDisAmt(2, disAmt, d_sale);
									// 则从新加载界面内容
									fillContent();
								}
							}
						}).show();
						
					}
				} else {
					// 无权限
					showToastMsg("您没有整单折扣的权限");
				}
			}
		});
		
		// 会员支付
		findViewById(R.id.btn_member_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored-value card payment is offered only for sales. The card screen gets what
				// is still due, after any partial payment.
				if (paymethod == 1) {
					Intent intent = new Intent(mContext, MemberAccount.class);
					intent.putExtra("moneyneed", "" + MathUtils.getFormat(remainAmount));
					intent.putExtra("member_info", memberInfo);
					intent.putExtra("employee", employee);
					intent.putExtra("billno", billno);
					intent.putExtra("paymethod", paymethod);
					intent.putExtra("billOrders", billOrders);
					startActivity(intent);
				} else {
					showToastMsg("退款不能使用储值卡支付功能");
				}
				
			}
		});
		
		// 快捷100现金
		findViewById(R.id.cash100_img).setOnClickListener(new OnClickListener() {
			// The quick-cash keys add a note value to the running total instead of appending
			// digits.
			public void onClick(View v) {
				inputMoney(100, false);
			}
		});
		// 快捷50现金
		findViewById(R.id.cash50_img).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(50, false);
			}
		});
		// 快捷20现金
		findViewById(R.id.cash20_img).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(20, false);
			}
		});
		// 快捷10现金
		findViewById(R.id.cash10_img).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(10, false);
			}
		});
		// 点按键00
		findViewById(R.id.key00_btn).setOnClickListener(new OnClickListener() {
			// "00" and "." go through addPt, while the digit keys append through inputMoney.
			public void onClick(View v) {
				addPt("00");
			}
		});
		// 点按键。
		findViewById(R.id.keypoint_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addPt(".");
			}
		});
		// 点按键0
		findViewById(R.id.key0_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(0, true);
			}
		});
		// 点按键1
		findViewById(R.id.key1_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(1, true);
			}
		});
		// 点按键2
		findViewById(R.id.key2_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(2, true);
			}
		});
		// 点按键3
		findViewById(R.id.key3_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(3, true);
			}
		});
		// 点按键4
		findViewById(R.id.key4_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(4, true);
			}
		});
		// 点按键5
		findViewById(R.id.key5_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(5, true);
			}
		});
		// 点按键6
		findViewById(R.id.key6_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(6, true);
			}
		});
		// 点按键7
		findViewById(R.id.key7_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(7, true);
			}
		});
		// 点按键8
		findViewById(R.id.key8_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(8, true);
			}
		});
		// 点按键9
		findViewById(R.id.key9_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputMoney(9, true);
			}
		});
		
		// 点微信支付
		findViewById(R.id.btn_wechat_pay).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only one non-cash pay record is allowed per bill, so a second mobile payment is
				// refused.
				if (otherPayDetail.isUser) {
					showToastMsg("你已使用过其它支付方式！");
					return;
				}
				
				// Without a configured pay account, confirming records WeChat with an empty trade
				// number and settles the full remaining amount without contacting any pay service.
				if (!LakalaApplication.checkPayAccount()) {
					new ConfirmDialog(mContext, "未配置支付账号", "是否仍然支付？", new IDialogListener() {
						
						@Override
						public void onSelect(Context ctx, IDialogEvent event, Object... params) {
							if (event == IDialogEvent.SURE) {
								otherPayDetail.isUser = true;
								otherPayDetail.paymethod = PayTypeEnum.WeChatPay.getVal();
								otherPayDetail.wx_trade = "";
								otherPayDetail.wx_client_sn = billno;
								inputTotalMoney = remainAmount;
								doPay(PayTypeEnum.WeChatPay.getVal());
							}
						}
					}).show();
				} else {

					// Under "扫描顾客支付条码" the cashier scans the customer's code in PayCodeActivity,
					// which answers through onActivityResult; otherwise a QR code is shown for the
					// customer to scan.
					if ("扫描顾客支付条码".equals(SharedPreferencesUtil.getString("PAY_SET", ""))) {
						Intent intent = new Intent(mContext, PayCodeActivity.class);
						intent.putExtra("total", remainAmount);
						intent.putExtra("payType", "微信支付");
						intent.putExtra("billno", billno);
						intent.putExtra("payMethod", "3");
						startActivityForResult(intent, 0);
					} else {
						payFromQRCode("3", remainAmount);
					}
					
				}
			}
		});
		
		// 点支付宝支付
		findViewById(R.id.btn_alipay_pay).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the WeChat handler, with pay way "1" and PayTypeEnum.AliPay.
				if (!LakalaApplication.checkPayAccount()) {
					new ConfirmDialog(mContext, "未配置支付账号", "是否仍然支付？", new IDialogListener() {
						
						@Override
						public void onSelect(Context ctx, IDialogEvent event, Object... params) {
							if (event == IDialogEvent.SURE) {
								otherPayDetail.isUser = true;
								otherPayDetail.paymethod = PayTypeEnum.AliPay.getVal();
								otherPayDetail.wx_trade = "";
								otherPayDetail.wx_client_sn = billno;
								inputTotalMoney = remainAmount;
								doPay(PayTypeEnum.AliPay.getVal());
							}
						}
					}).show();
				} else {
					
					if (otherPayDetail.isUser) {
						showToastMsg("你已使用过其它支付方式！");
					} else {
						if ("扫描顾客支付条码".equals(SharedPreferencesUtil.getString("PAY_SET", ""))) {
							Intent intent = new Intent(mContext, PayCodeActivity.class);
							intent.putExtra("total", remainAmount);
							intent.putExtra("payType", "支付宝支付");
							intent.putExtra("billno", billno);
							intent.putExtra("payMethod", "1");
							startActivityForResult(intent, 0);
						} else {
							payFromQRCode("1", remainAmount);
						}
					}
				}
			}
		});
	}
	
	// 整单打折时把打折后的金额分摊到各商品
	private void goodsItemDisAmt(int type, double disAmt, double dSale) {
		// A dSale above 0 is a percentage applied to each line, e.g. 20.00 at 85 gives 17.00.
		// Otherwise every line is set to an equal share of disAmt normalised to 2 places, so the
		// line totals can differ from disAmt by rounding, as with 100 over 3 lines. Type 2 changes
		// only the lines of goods without a promotion: by dSale, or each less an equal share of
		// disAmt, the amount taken off.
		if (type == 1) { // 意味着打折：把所有商品金额平分股份，其中每个商品是按照均摊的价格进行打折的
			if (billOrders != null && billOrders.size() > 0) {// 判断bo集合是否为空
				int goodsCount = billOrders.size();
				// 打折过后的金额应该等于总金额,disAmt总金额是经过打折处理后的金额
				double averAmt = GetNorNum.getNormalAmount(disAmt / goodsCount, 2);
				for (int i = 0; i < goodsCount; i++) {
					BillOrder item = billOrders.get(i);
					if (dSale > 0) {
						double db_amt = GetNorNum.getNormalAmount(item.totalprice * dSale / 100, 2);
						item.totalprice = db_amt;
					} else {
						item.totalprice = averAmt;
					}
				}
			}
		} else if (type == 2) { // 只改变不参与促销的商品金额
			if (billOrders != null && billOrders.size() > 0) {
				int goodsCount = billOrders.size();
				// 订单中没有参加促销的商品数量
				int noProNumber = goodsCount - getGoodsPromotionNum();
				double averAmt = noProNumber > 0 ? GetNorNum.getNormalAmount(disAmt / noProNumber, 2) : 0;
				for (int w = 0; w < goodsCount; w++) {
					BillOrder order = billOrders.get(w);
					// 判断该商品是否是促销商品
					int promotion_id = checkGoodsPromotionplan(order.goods);
					if ((-1) == promotion_id) {// 不参加促销的，
					
						if (dSale > 0) {
							double db_amt = GetNorNum.getNormalAmount(order.totalprice * dSale / 100, 2);
							order.totalprice = db_amt;
						} else {
							// 修正list的Price
							order.totalprice = order.totalprice - averAmt;
						}
						
					}
					
				}
			}
			
		}
	}
	
	// 促销商品判断，根据条件判断会员，全部还是非会员针对促销商品去做匹配 返回进行哪个促销打折
	private int checkGoodsPromotionplan(Goods goods) {
		// Goods absent from the sorted plan map return -1. For members, the level plan is tried
		// first, then the 会员 plan if no level plan exists, then the default plan. For non-members
		// the order is 全部, then 非会员, then default. A fallback is tried only when a plan is
		// missing, not when the found plan lacks these goods, which returns -1.
		Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
		PromotionSort ps = map.get(goods.getId());
		if (ps != null) {
			
			if (memberInfo != null) {
				// 1.先匹配会员等级
				// 获取到该等级下的方案
				PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						return goods.promoid;
					}
				} else {
					// 遍历会员退而求其次
					PromotionPlan pp1 = ps.getPromotionPlan(PromotionEnum.会员.getValue());
					if (pp1 != null) {
						PromotionProdRela rela = pp1.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp1.getId();
							return goods.promoid;
						}
					} else {
						// 遍历默认全部
						pp1 = ps.getDefaultPromotionPlan();
						if (pp1 != null) {
							PromotionProdRela rela = pp1.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp1.getId();
								return goods.promoid;
							}
						}
					}
				}
			} else {
				// 非会员的话，先匹配全部
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						return goods.promoid;
					}
				} else {
					// 遍历非会员
					pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
					if (pp != null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							return goods.promoid;
						}
					} else {
						// 遍历默认全部
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								return goods.promoid;
							}
						}
					}
				}
			}
		}
		return -1;
	}
	
	// 获取参与优惠的商品个数
	private int getGoodsPromotionNum() {
		// Counts lines, not distinct goods, so the same goods on two lines counts twice. Each
		// check also updates that line's promoid.
		int proNumber = 0;
		for (int i = 0; i < billOrders.size(); i++) {
			int promotion_id = checkGoodsPromotionplan(billOrders.get(i).goods);
			if ((-1) != promotion_id) {
				// 参与优惠
				proNumber++;
			}
		}
		
		return proNumber;
	}
	
	// 获取参与优惠的商品总金额
	private double getGoodsPromotionAmount() {
		// Adds the line total of each promoted line, so 2 × 3.00 counts as 6.00.
		double Promotion_Amount = 0;
		for (int i = 0; i < billOrders.size(); i++) {
			int promotion_id = checkGoodsPromotionplan(billOrders.get(i).goods);
			if ((-1) != promotion_id) {
				// 参与优惠
				Promotion_Amount = Promotion_Amount + billOrders.get(i).totalprice;
			}
		}
		
		return Promotion_Amount;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 888 comes back from PayCodeActivity. Its bill number replaces billno; Type
		// "1" settles as Alipay, any other non-blank Type as WeChat, and a blank Type does
		// nothing.
		if (resultCode == 888) {
			// 扫码支付返回，进行结算
			Bundle bundle = data.getExtras();
			String Method = bundle.getString("Type");//支付宝1/微信3
			String wx_trade = bundle.getString("tradeNo");//交易号
			billno = bundle.getString("billNo");//重新获取单号
			if (StringUtils.isNotBlank(Method)) {
				// 支付宝==1
				if ("1".equals(Method)) {
					otherPayDetail.isUser = true;
					otherPayDetail.paymethod = PayTypeEnum.AliPay.getVal();
					otherPayDetail.wx_trade = wx_trade;
					otherPayDetail.wx_client_sn = billno;
					inputTotalMoney = remainAmount;
					doPay(PayTypeEnum.AliPay.getVal());//执行操作
					// 其余按微信
				} else {
					otherPayDetail.isUser = true;
					otherPayDetail.paymethod = PayTypeEnum.WeChatPay.getVal();
					otherPayDetail.wx_trade = wx_trade;
					otherPayDetail.wx_client_sn = billno;
					inputTotalMoney = remainAmount;
					doPay(PayTypeEnum.WeChatPay.getVal());//执行操作
				}
			}
		}
	}


	/**
	 * Runs the network calls on a new thread. Whether or not a bitmap was made, it posts QRCODE to
	 * mHandler, whose handler shows the dialog, or shows a toast and takes a new bill number when
	 * qrBitmap is null.
	 */
	private void payFromQRCode(String payway,double total) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(payinterflag.equals("0")) {
					qrBitmap = null;
					// The amount is sent in whole cents by rounding, e.g. 12.5 gives "1250".
					// msg.arg1 carries the pay way (1 or 3) into mobilePayway.
					qrBitmap = GetQRCodeUtil.createQRImage( hp.precreate(terminalSn, terminalKey, billno, "收钱吧付款", LakalaApplication.getInstance().getCashier(),payway, Math.round(total*100)+""));
					Message msg = mHandler.obtainMessage();
					msg.arg1 = Integer.parseInt(payway);
					msg.what = QRCODE;
					msg.obj = "1".equals(payway) ? "请扫描支付宝二维码" : "请扫描微信二维码";
					mHandler.sendMessage(msg);
				}else if (  payinterflag.equals("1")) {
					String jsonString = "";

					if ("1".equals(payway)) {// 支付宝扫码
						try {
							// The bill number is sent with dashes removed, the same form the LePos
							// status poll uses.
							Map<String, String> payQr = lepos.payQr(LePayType.支付宝.getValue(), billno.replace("-", ""), Math.round(total * 100) + "");
							jsonString = JSON.toJSONString(payQr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("3".equals(payway)) {// 微信扫码
						try {
							Map<String, String> payQr = lepos.payQr(LePayType.微信.getValue(), billno.replace("-", ""), Math.round(total * 100) + "");
							jsonString = JSON.toJSONString(payQr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A blank JSON string, left by a failed payQr call, yields a null bitmap.
					if (StringUtils.isNotBlank(jsonString)) {
						String payQr = JudgeQr(jsonString);
						qrBitmap = GetQRCodeUtil.createQRImage(payQr);
					}else {
						qrBitmap = null;
					}
					Message msg = mHandler.obtainMessage();
					msg.arg1 = Integer.parseInt(payway);
					msg.what = QRCODE;
					msg.obj = "1".equals(payway) ? "请扫描支付宝二维码" : "请扫描微信二维码";
					mHandler.sendMessage(msg);
				}else {
					showToastMsg("请去后台配置支付参数...");
				}

			}
		}).start();
	}
	

	//重新生成订单号的方法
	public void newBill() {
		// Takes the next bill number from the application; the old number is simply replaced.
		billno = LakalaApplication.getInstance().getNextBillno();
	}
	private String JudgeQr(String result) {
		// The td_code is returned only when resp_code and result_code are both "0". Otherwise
		// error_msg or resp_msg is shown on the UI thread, since this runs on the worker thread,
		// and an empty string is returned.
		String PayQr = "";
		JSONObject object = (JSONObject) JSON.parse(result);
		if (object.getString("resp_code").equals("0")) {
			if (object.getString("result_code").equals("0")) {
				String td_code = object.getString("td_code");
				PayQr = td_code;
			}else {
				final String error_msg = object.getString("error_msg");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastMsg(error_msg);
					}
				});


			}
		}else {
			final String resp_msg = object.getString("resp_msg");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToastMsg(resp_msg);
				}
			});
		}
		return PayQr;
	}


	/**
	 * 初始化凹巴马
	 */
	private void initOubaMa() {
		// 凹巴马设备
		if ("4".equals(machType)) {
			// The thread raises pin 88, waits 10 ms and only then creates the Connect, so connect
			// stays null until that point.
			new Thread(new Runnable() {
				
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
			}).start();
		}
	}
}
