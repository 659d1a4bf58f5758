/*
 * Shows a cashier's shift reconciliation screen. The user picks a start and end time, the local
 * payment table is queried for this store and user in that range, and per-payment-type counts and
 * sums are written into text views. A background request fetches member recharge records for the
 * same range and totals them by payment method. Printing reads those text views back as numbers
 * and passes them to one printer back end, chosen by the stored MACH_TYPE value; types "2" and "4"
 * also need setup at creation and teardown when paused or destroyed. Exit works only after a query
 * has been run, and it saves an exit time that becomes the next default start time.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.AddmoneyBean;
import com.telrevia.bean.ByPayMethod;
import com.telrevia.bean.Payment;
import com.telrevia.bluetoothservice.PrintDataService;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.SystemDB;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.CheckClickToFastUtil;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.KCalendar;
import com.telrevia.utils.KCalendar.OnCalendarClickListener;
import com.telrevia.utils.KCalendar.OnCalendarDateChangedListener;
import com.telrevia.utils.PrintUtil;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.garrevan.HeziPrint;
import com.garrevan.MiroBexPrint;
import com.garrevan.LakalaPrint;
import com.garrevan.OubaMaPrint;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.renrario.obm.Connect;
import com.renrario.obm.OBM;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for showToastMsg, addDataBase and the loading dialog shown around the
 * recharge lookup.
 */
public class CashCheckActivity extends BaseActivity {
	private Button btn_cash_cancel;
	private Button btn_cash_exit;
	private TextView tv_cashier_check_date;
	private TextView tv_cashier_check_first;
	private TextView tv_cashier_check_last;
	private TextView tv_cashier_check_cashnumber;
	private TextView tv_cashier_check_cashamount;
	//整卡
	private TextView tv_storeid_value_amount;
	private TextView tv_storeid_value_number;
	
	private TextView tv_order_number;
	private TextView tv_order_amount;
	private TextView tv_starttime;
	private TextView tv_endtime;
	private TextView tv_cashier_check;
	private TextView tv_print;
	private TextView tv_storeid_name;
	private TextView tv_cashier;
	private TextView tv_operator;
	String storeid;
	/**
	 * Last value saved by the exit button; when present it is the default start of the range, so a
	 * new shift starts where the previous one was closed.
	 */
	String exitTime;
	/**
	 * Fallback start time taken from paymentDB.getFristBillToday when no exit time is stored.
	 */
	String FirstBillTime;
	String userid;
	String operator_;
	/**
	 * Day last picked in any calendar popup, in year-month-day form with dashes. It is shared by
	 * the start and end popups, so a new popup opens on the previous pick.
	 */
	String date = null;
	String storeid_name;
	/**
	 * Two decimals with at least one integer digit and no grouping, e.g. 12.5 shows as "12.50" and
	 * 0 as "0.00".
	 */
	DecimalFormat format = new DecimalFormat("#####0.00");
	/**
	 * Counts query presses that passed the fast-click check; the exit button refuses while it is
	 * zero.
	 */
	int count=0;
	
	private LinearLayout ll_btn;
	private Context mContext;
	String params;
	PaymentDB paymentDB;
	SystemDB sysDb;
	PaymentDetailDB paymentDetailDB;
	
	//冲正
	int reject_number = 0;
	double reject_amount = 0;
	
	private LinearLayout btn_cashcheck_backup;//返回
	
	//存放充值记录
	ArrayList<AddmoneyBean> RechargeList = new ArrayList<AddmoneyBean>();
	private TextView tv_reject_number;
	private TextView tv_reject_amount;
	private TextView tv_return_money_number;
	private TextView tv_return_money_amount;
	//会员充值
	private TextView tv_cashier_check_recharge;
	private TextView tv_cash_recharge;
	private TextView tv_bankcard_recharge;
	private TextView tv_zhifubao_recharge;
	private TextView tv_weixin_recharge;
	private TextView tv_other_recharge;
	private LinearLayout ll_recharge_paytype;
	/**
	 * Recharge sums built in QueryMemberRecharge.onPostExecute and reset to zero once shown.
	 */
	double recharge_cash_amount;
	double recharge_bank_amount;
	double recharge_weixin_amount;
	double recharge_zhifubao_amount;
	double recharge_total_amount;
	double recharge_other_amount=0.0;
	
	//查询到的交易数据
	ArrayList<Payment> useriddata;
	
	/**
	 * Per-type accumulators kept as fields. setViewData zeroes them after display so every query
	 * starts from zero.
	 */
	int cash_number;
	double cash_amount;
	int bank_number;
	double bank_amount;
	int weixin_number;
	double weixin_amount;
	int zhifubao_number;
	double zhifubao_amount;
	int valuecard_number;
	double valuecard_amount;
	int other_number;
	double other_amount;
	int returnmoney_number;
	double returnmoney_amount;
	int order_number;
	double order_amount;
	
	private LinearLayout ll_contains_view;
	private TextView tv_cashier_check_banknumber;
	private TextView tv_cashier_check_bankamount;
	private TextView tv_cashier_check_weixinnumber;
	private TextView tv_cashier_check_weixinamount;
	private TextView tv_cashier_check_zhifubaonumber;
	private TextView tv_cashier_check_zhifubaoamount;
	private TextView tv_cashier_check_othernumber;
	private TextView tv_cashier_check_otheramount;
	/**
	 * Printer handle set by onDeviceConnected; it stays null if getPrinter throws.
	 */
	private AidlPrinter printerDev = null;
	
	//虚拟串口连接
	private Connect connect;
	
	/**
	 * Read from the MACH_TYPE preference in initParams and used to pick setup and teardown;
	 * PrintCashCheck reads the preference again on its own.
	 */
	private String machType;
	
	/**
	 * Levels passed to OBM.nativeSetGPIO for GPIO 88 on machine type "4".
	 */
	private static final int LEVEL_LOW=0;
	private static final int LEVEL_HIGH=1;
		public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";
		
		/**
		 * Binds by intent action with BIND_AUTO_CREATE, so the service is started if needed; conn
		 * receives the binder.
		 */
		public void bindService() {
			Intent intent = new Intent();
			intent.setAction(LKL_SERVICE_ACTION);
			bindService(intent, conn, Context.BIND_AUTO_CREATE);

		}
		private ServiceConnection conn = new ServiceConnection() {// 连接服务
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A null binder is ignored, which leaves printerDev null.
				if (service != null) {
					AidlDeviceService serviceManager = AidlDeviceService.Stub
							.asInterface(service);// 获得設備服務管理對象
					// Converts the raw binder into AidlDeviceService before asking it for the
					// printer.
					onDeviceConnected(serviceManager);// 获取打印模块对象
				}

			}
		};
		//机采打印
		private MiroBexPrint mirobexPrint;
		//拉卡拉打印
		private LakalaPrint lakalaPrint;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Order matters: initParams must run before initView, which reads params, and the
			// databases must exist before the first bill time is read. initView must run before
			// any text is set.
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.cashcheck);
			mContext = this;
			initParams();
			paymentDB = new PaymentDB(mContext);      //object PaymentDB
			sysDb = new SystemDB(mContext);     //object sysDb
			paymentDetailDB = new PaymentDetailDB(mContext);  //object paymentDetailDB
			addDataBase(paymentDB,sysDb,paymentDetailDB);          //adding DataBase
			// Store id comes from the application object, user and operator code from the last
			// login stored in preferences; all three narrow the payment query.
			storeid = LakalaApplication.getStoreid();
			
			exitTime = SharedPreferencesUtil.getString("EXITTIME","");
			FirstBillTime = paymentDB.getFristBillToday();
			userid = SharedPreferencesUtil.getString("LAST_LOGIN_USERID","");
			operator_ = SharedPreferencesUtil.getString("LAST_LOGIN_CODE","");
			storeid_name = sysDb.getSysParams_key("LAST_LOGIN_STORE_NAME");
			
			initView();
			tv_operator.setText(operator_);
			
			// Picks the start time in priority order: the saved exit time, else today's first
			// bill, else today's date followed by 00:00.
			if(StringUtils.isNotBlank(exitTime)){
				tv_starttime.setText(exitTime);
			}else if(StringUtils.isNotBlank(FirstBillTime)){
				tv_starttime.setText(FirstBillTime);
			}else{
				tv_starttime.setText(DateUtils.getTimeStamp("yyyy-MM-dd")+" 00:00");
			}
			
			// The end time defaults to now with seconds; picking a day in the calendar replaces it
			// with that day at 23:59.
			tv_endtime.setText(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss"));
			initEvents();
			// Both printer initialisers run after the views exist; initOubaMa does nothing unless
			// the machine type is "4".
			initOubaMa();
			initMiroBex();   //初始化机采
		}
		
		/**
		 * 初始化机采
		 */
		private void initMiroBex() {
			// mirobexPrint is created for every machine type, but only type 5 prints with it or
			// releases it.
			mirobexPrint = new MiroBexPrint(mContext, CashCheckActivity.this);
		}
		/**
		 * The params extra must be present, because initView calls equals on it. For type "2"
		 * LakalaPrint is created and bound here so the binding can finish before printing.
		 */
		private void initParams() {
			params = getIntent().getStringExtra("params");
			machType = SharedPreferencesUtil.getString("MACH_TYPE", "");
			if ("2".equals(machType)) {
				lakalaPrint = new LakalaPrint(this);
				lakalaPrint.bindService();
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Type "4" drives GPIO 88 low while paused and high again on resume, matching the high
			// level set in initOubaMa.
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
	    
	    //回收设备资源
	    if ("4".equals(machType)) {
			// Only type 4 creates connect, and only type 5 needs mirobexPrint released, so each
			// cleanup is tied to its machine type. connect is still null if the screen closes
			// before initOubaMa's worker thread has run.
			if (connect != null) {
				connect.stop();
			}
			OBM.nativeSetGPIO(88, LEVEL_LOW);
	    }
	    
	    //机采
	    if ("5".equals(machType)) {
	    	// mirobexPrint is always created in onCreate, so it is non-null here.
	    	mirobexPrint.onDestoryLoad();
	    }
	    
	  }
	  /**
	   * Gets the printer binder from the device service; any failure is only logged.
	   */
	  public void onDeviceConnected(AidlDeviceService serviceManager) {
			try {
				printerDev = AidlPrinter.Stub.asInterface(serviceManager
						.getPrinter());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  
	private void initView() {
		tv_operator = (TextView) findViewById(R.id.tv_operator);
		tv_storeid_name = (TextView) findViewById(R.id.tv_storeid_name);
		//收银员
		tv_cashier = (TextView) findViewById(R.id.tv_cashier);
		//对账日期
		tv_cashier_check_date = (TextView) findViewById(R.id.tv_cashier_check_date);
		//本班首笔
		tv_cashier_check_first = (TextView) findViewById(R.id.tv_cashier_check_first);
		//本班末笔
		tv_cashier_check_last = (TextView) findViewById(R.id.tv_cashier_check_last);
		//现金收款笔数
		tv_cashier_check_cashnumber = (TextView) findViewById(R.id.tv_cashier_check_cashnumber);
		//现金收款金额
		tv_cashier_check_cashamount = (TextView) findViewById(R.id.tv_cashier_check_cashamount);
		//整卡付款笔数
		tv_storeid_value_number = (TextView) findViewById(R.id.tv_storeid_value_number);
		//整卡付款金额
		tv_storeid_value_amount = (TextView) findViewById(R.id.tv_storeid_value_amount);
		//总笔数
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		//总金额
		tv_order_amount = (TextView) findViewById(R.id.tv_amount_total);
		//充值总金额
		tv_cashier_check_recharge = (TextView) findViewById(R.id.tv_cashier_check_recharge);
		ll_recharge_paytype = (LinearLayout) findViewById(R.id.ll_recharge_paytype);
		//充值金额里面的现金付款
		tv_cash_recharge = (TextView) findViewById(R.id.tv_cash_recharge);
		//充值金额里面的银行卡付款
		tv_bankcard_recharge = (TextView) findViewById(R.id.tv_bankcard_recharge);
		//充值金额里面的支付宝付款
		tv_zhifubao_recharge = (TextView) findViewById(R.id.tv_zhifubao_recharge);
		//充值金额里面的微信付款
		tv_weixin_recharge = (TextView) findViewById(R.id.tv_weixin_recharge);
		//充值金额里面的其他付款
		tv_other_recharge = (TextView) findViewById(R.id.tv_other_recharge);
		//冲正笔数
		tv_reject_number = (TextView) findViewById(R.id.tv_reject_number);
		//冲正金额
		tv_reject_amount = (TextView) findViewById(R.id.tv_reject_amount);
		
			//开始时间
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
			//结束时间
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
			//查询对账
		tv_cashier_check = (TextView) findViewById(R.id.tv_cashier_check);
			//打印对账单
		tv_print = (TextView) findViewById(R.id.tv_print);
		ll_contains_view = (LinearLayout) findViewById(R.id.ll_contains_view);
		
		tv_cashier_check_banknumber = (TextView) findViewById(R.id.tv_cashier_check_banknumber);
		tv_cashier_check_bankamount = (TextView) findViewById(R.id.tv_cashier_check_bankamount);
		tv_cashier_check_weixinnumber = (TextView) findViewById(R.id.tv_cashier_check_weixinnumber);
		tv_cashier_check_weixinamount = (TextView) findViewById(R.id.tv_cashier_check_weixinamount);
		tv_cashier_check_zhifubaonumber = (TextView) findViewById(R.id.tv_cashier_check_zhifubaonumber);
		tv_cashier_check_zhifubaoamount = (TextView) findViewById(R.id.tv_cashier_check_zhifubaoamount);
		tv_cashier_check_othernumber = (TextView) findViewById(R.id.tv_cashier_check_othernumber);
		tv_cashier_check_otheramount = (TextView) findViewById(R.id.tv_cashier_check_otheramount);
		tv_return_money_number = (TextView) findViewById(R.id.tv_return_money_number);
		tv_return_money_amount = (TextView) findViewById(R.id.tv_return_money_amount);
		
		
		
		
		btn_cashcheck_backup = (LinearLayout) findViewById(R.id.btn_cashcheck_backup);
		
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
		
		
		btn_cash_cancel = (Button) findViewById(R.id.btn_cash_cancel);
		btn_cash_exit = (Button) findViewById(R.id.btn_cash_exit);
		
		// Only the "home" entry shows the cancel and exit row; any other value hides it.
		if (params.equals("home")) {
			ll_btn.setVisibility(View.VISIBLE);
		}else {
			ll_btn.setVisibility(View.GONE);
		}
	}
	
	private void initEvents() {
		btn_cash_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CashCheckActivity.this.finish();
			}
		});
		
		btn_cash_exit.setOnClickListener(new OnClickListener(){
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				 // Refuses to exit until the query button has been pressed at least once in this
				 // screen.
				 if(count<=0){
					 showToastMsg("请先进行对账操作!");
				 }else{
					 // The saved exit time becomes the default start time the next time this
					 // screen opens.
					 String Exit_Time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
					 SharedPreferencesUtil.putString("EXITTIME", Exit_Time);
					 // finishAffinity closes this activity and the ones below it in the same task;
					 // finish is called on top of that.
					 finishAffinity();
					 CashCheckActivity.this.finish();
				 }
				
			}
		});
		//返回
		btn_cashcheck_backup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CashCheckActivity.this.finish();
			}
		});
		
		tv_starttime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flag 1 marks the start field, so a picked day is written with 00:00.
				new getStartTimePopupWindow(CashCheckActivity.this,tv_starttime,tv_starttime,1);
			}
		});
		
		tv_endtime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flag 2 marks the end field, so a picked day is written with 23:59.
				new getStartTimePopupWindow(CashCheckActivity.this,tv_endtime,tv_endtime,2);
			}
		});
		
		tv_cashier_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Presses within 1500 ms of the last one are ignored. count is raised before the
				// times are checked, so even a press with a blank time unlocks exit.
				if(!CheckClickToFastUtil.isClickFast(tv_cashier_check, 1500)){
				count++;
				tv_cashier_check_date.getText().toString().trim();
				String starttime_text = tv_starttime.getText().toString().trim();
				String endtime_text = tv_endtime.getText().toString().trim();
				
				String time_one = starttime_text;
				String time_two = endtime_text;
				
				if(StringUtils.isNotBlank(starttime_text)){							
					if(StringUtils.isNotBlank(endtime_text)){
							// Reads this store's and this user's payments between the two time
							// texts, passed exactly as shown.
							useriddata = paymentDB.getUseridData(time_one, time_two, storeid,userid);
							// An empty range blanks every figure, so a later print fails to parse
							// and shows the "query first" toast.
							if(useriddata == null || useriddata.size() == 0){
								showToastMsg("该时间段无任何交易数据");
								
								tv_storeid_name.setText("");
								tv_cashier.setText("");
								tv_cashier_check_date.setText("");
								tv_cashier_check_first.setText("");
								tv_cashier_check_last.setText("");
								
								tv_cashier_check_cashnumber.setText("");
								tv_cashier_check_cashamount.setText("");
								tv_cashier_check_banknumber.setText("");
								tv_cashier_check_bankamount.setText("");
								tv_cashier_check_zhifubaonumber.setText("");
								tv_cashier_check_zhifubaoamount.setText("");
								tv_cashier_check_weixinnumber.setText("");
								tv_cashier_check_weixinamount.setText("");
								tv_storeid_value_number.setText("");
								tv_storeid_value_amount.setText("");
								tv_cashier_check_othernumber.setText("");
								tv_cashier_check_otheramount.setText("");
								tv_return_money_number.setText("");
								tv_return_money_amount.setText("");
								
								tv_order_number.setText("");
								tv_order_amount.setText("");
								
								tv_reject_number.setText("");
								tv_reject_amount.setText("");
							}else{
								// setViewData tallies the whole list and then clears it, so the
								// loop ends after its first pass.
								for(int i = 0;i < useriddata.size();i++){
									setViewData(useriddata);
								}
							}
					}else{
						showToastMsg("请选择结束时间！");
					}
				}else{
					showToastMsg("请选择开始的时间！");
				}
				// The recharge lookup runs on every accepted press, even when a time was missing,
				// using the texts as they stand.
				setRechargeViewData(time_one, time_two);
				
			}
		}
		});
		
		tv_print.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// useriddata is null only until a query with both times filled in has run.
				if(useriddata == null ||  RechargeList == null){
					showToastMsg("请先进行对账操作！");
				}else{
					DateUtils.getTimeStamp("yyyy-MM-dd HH:mm");
					// Repeat print taps within 2000 ms are ignored.
					if(!CheckClickToFastUtil.isClickFast(tv_print, 2000)){
					
						// A figure left blank by an empty query, or by a recharge lookup still
						// running, can't be read back as a number, so nothing is printed.
						try{
							PrintCashCheck();
						}catch(NumberFormatException e){
							showToastMsg("请先进行对账操作！");
						}
					}
				}
			}
		});
	}
	
	/**
	 * Blanks all figures, fills the header, then tallies every entry in one pass. Example: entries
	 * of paytype 1 total 10, paytype 5 total 3 and paytype 7 total 2 give cash 1/10.00, other
	 * 1/2.00 and order 3/15.00. Paytype 5 is in no bucket but still counts in the order totals.
	 */
	public void setViewData(ArrayList<Payment> useridData){
		//清空交易金额
		tv_storeid_name.setText("");
		tv_cashier.setText("");
		tv_cashier_check_date.setText("");
		tv_cashier_check_first.setText("");
		tv_cashier_check_last.setText("");
		
		tv_cashier_check_cashnumber.setText("");
		tv_cashier_check_cashamount.setText("");
		tv_cashier_check_banknumber.setText("");
		tv_cashier_check_bankamount.setText("");
		tv_cashier_check_zhifubaonumber.setText("");
		tv_cashier_check_zhifubaoamount.setText("");
		tv_cashier_check_weixinnumber.setText("");
		tv_cashier_check_weixinamount.setText("");
		tv_storeid_value_number.setText("");
		tv_storeid_value_amount.setText("");
		tv_cashier_check_othernumber.setText("");
		tv_cashier_check_otheramount.setText("");
		tv_return_money_number.setText("");
		tv_return_money_amount.setText("");
		tv_order_number.setText("");
		tv_order_amount.setText("");
		tv_reject_number.setText("");
		tv_reject_amount.setText("");
		
		
		tv_storeid_name.setText(storeid_name);
		tv_cashier.setText(operator_);
		tv_cashier_check_date.setText(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm"));
		// First and last bill times are the createtime of the first and last entries in the order
		// the query returned them.
		tv_cashier_check_first.setText(useriddata.get(0).createtime);
		tv_cashier_check_last.setText(useriddata.get(useriddata.size()-1).createtime);
		
		for(int i=0;i<useridData.size();i++){
			if(useridData.get(i).paytype == 1){
				cash_number++;
				cash_amount  += useridData.get(i).total ;
			}
			if(useridData.get(i).paytype == 2){
				bank_number++;
				bank_amount += useridData.get(i).total;
			}
			if(useridData.get(i).paytype == 3){
				zhifubao_number++;
				zhifubao_amount += useridData.get(i).total;
			}
			if(useridData.get(i).paytype == 4){
				weixin_number++;
				weixin_amount += useridData.get(i).total;
			}
			
			if(useridData.get(i).paytype == 10){
				valuecard_number++;
				valuecard_amount += useridData.get(i).total;
			}				
			// Other collects every paytype outside 1, 2, 3, 4, 5 and 10.
			if(useridData.get(i).paytype != 1 && useridData.get(i).paytype != 2 && useridData.get(i).paytype != 3 && useridData.get(i).paytype != 4 && useridData.get(i).paytype != 5 && useridData.get(i).paytype != 10){
				other_number++;
				other_amount += useridData.get(i).total;
			}
			// Any nonzero returnmoney is counted and summed separately, while the entry's total
			// still goes into its paytype bucket.
			if(useridData.get(i).returnmoney != 0){
				returnmoney_number++;
				returnmoney_amount += useridData.get(i).returnmoney;
			}
			order_number++;
			order_amount +=  useridData.get(i).total;
			
	        // Reversals are also counted in their paytype bucket and in the order totals, so they
	        // show in two places.
	        if(useridData.get(i).paymethod == ByPayMethod.REJECT){
        	   reject_number++;
        	   reject_amount += useridData.get(i).total;
			}

		}
		
		
		
		tv_cashier_check_cashnumber.setText(cash_number+"");
		tv_cashier_check_cashamount.setText(format.format(cash_amount));
		tv_cashier_check_banknumber.setText(bank_number+"");
		tv_cashier_check_bankamount.setText(format.format(bank_amount));
		tv_cashier_check_weixinnumber.setText(weixin_number+"");
		tv_cashier_check_weixinamount.setText(format.format(weixin_amount));
		tv_cashier_check_zhifubaonumber.setText(zhifubao_number+"");
		tv_cashier_check_zhifubaoamount.setText(format.format(zhifubao_amount));
		tv_storeid_value_number.setText(valuecard_number+"");
		tv_storeid_value_amount.setText(format.format(valuecard_amount));
		tv_cashier_check_othernumber.setText(other_number+"");
		tv_cashier_check_otheramount.setText(format.format(other_amount));
		tv_return_money_number.setText(returnmoney_number+"");
		tv_return_money_amount.setText(format.format(returnmoney_amount));
		
		
		tv_order_number.setText(order_number + "");
		tv_order_amount.setText(format.format(order_amount));
		
		tv_reject_number.setText(reject_number+"");
		tv_reject_amount.setText(format.format(reject_amount));
		
		
		// The list and accumulators are fields that persist between presses, so they are cleared
		// here or the next query would add to these sums.
		useridData.clear();
		cash_number=0;
		cash_amount =0;
		bank_number =0;
		bank_amount =0;
		weixin_number =0;
		weixin_amount =0;
		zhifubao_number =0;
		zhifubao_amount =0;
		valuecard_number =0;
		valuecard_amount =0;
		other_number =0;
		other_amount =0;
		returnmoney_number =0;
		returnmoney_amount =0;
		order_number =0;
		order_amount =0;
		reject_amount =0;
		reject_number=0;
	}
	
	/**
	 * Starts a new lookup for each call; results arrive later on the main thread in onPostExecute.
	 */
	public void setRechargeViewData(String timeone,String timetwo){
		new QueryMemberRecharge(timeone,timetwo).execute();
		
	}
	
	/**
	 * Fetches recharge records on a background thread and writes their totals into the recharge
	 * views. The type field and isOk() come from MyAsyncTask, and isOk() is read only after type
	 * has been taken from the response.
	 */
	class QueryMemberRecharge extends MyAsyncTask<Void, Void, Void>{
		String starttime;
		String endtime;

		public QueryMemberRecharge(String starttime, String endtime) {
			this.starttime = starttime;
			this.endtime = endtime;
		}
		@Override
		protected void onPreExecute() { //progressbar show
			super.onPreExecute();
			// Loading dialog stays up until onPostExecute dismisses it.
			showCustomDialogLoading();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Posts starttime, endtime and userid under those keys to
			// Net_URL.MemberRechargeRecord.
			JSONObject obj = HttpPostClient.sendReqJson(
					Net_URL.MemberRechargeRecord,
					new String[]{"starttime","endtime","userid"},
					starttime,endtime,userid   //参数
					);
			// A null response leaves type as it was, so onPostExecute uses whatever isOk() then
			// reports.
			if(obj!=null){
				type = obj.getString("type");
				if(isOk()){
					JSONArray dataList=obj.getJSONArray("data");
					 if(dataList!=null){
						 
						 // Each entry of the data array is turned into an AddmoneyBean by fastjson
						 // and appended to the shared RechargeList, which onPostExecute reads on
						 // the main thread.
						 for(int i=0;i<dataList.size();i++){
						 JSONObject item =dataList.getJSONObject(i);
						 AddmoneyBean recharge =JSON.toJavaObject(item, AddmoneyBean.class);
						 RechargeList.add(recharge);
					 }
				 }
			  }
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result) ;
			//加载完成后需处理的事件
			dismissCustomDialogLoading();
			// The total takes every record; paymethod 1, 2, 3 and 4 go to cash, bank, zhifubao and
			// weixin, and anything else to other. Example: records of 50 by method 1, 20 by method
			// 2 and 5 by method 9 give total 75.0, cash 50.0, bank 20.0, other 5.0.
			if(isOk()){ //如果请求成功
				
				tv_cashier_check_recharge.setText("");
				tv_bankcard_recharge.setText("");
				tv_zhifubao_recharge.setText("");
				tv_weixin_recharge.setText("");
				tv_cash_recharge.setText("");
				tv_other_recharge.setText("");
				for(int j = 0;j<RechargeList.size();j++){
					recharge_total_amount += RechargeList.get(j).addmoney;
					if(RechargeList.get(j).paymethod == 1){
						recharge_cash_amount += RechargeList.get(j).addmoney;
						RechargeList.get(j).addmoney=0.0;
					}					
					if(RechargeList.get(j).paymethod == 2){
						recharge_bank_amount += RechargeList.get(j).addmoney;
					}						
					if(RechargeList.get(j).paymethod == 3){
						recharge_zhifubao_amount += RechargeList.get(j).addmoney;
					}					
					if(RechargeList.get(j).paymethod == 4){
						recharge_weixin_amount += RechargeList.get(j).addmoney;
					}
					if(RechargeList.get(j).paymethod!=1&&RechargeList.get(j).paymethod != 2&&RechargeList.get(j).paymethod != 3&&RechargeList.get(j).paymethod !=4){
						recharge_other_amount += RechargeList.get(j).addmoney;
					}
				}
				
				
				ll_recharge_paytype.setVisibility(View.VISIBLE);
				// Written by plain string concatenation, e.g. 75.0 shows as "75.0", not
				// two-decimal format; PrintCashCheck parses these back with Double.valueOf.
				tv_cashier_check_recharge.setText(recharge_total_amount +"");
				tv_bankcard_recharge.setText(recharge_bank_amount+"");
				tv_zhifubao_recharge.setText(recharge_zhifubao_amount+"");
				tv_weixin_recharge.setText(recharge_weixin_amount+"");
				tv_cash_recharge.setText(recharge_cash_amount+"");
				tv_other_recharge.setText(recharge_other_amount+"");
				// Zeroed after display so the next lookup starts from zero.
				recharge_total_amount = 0.0;
				recharge_bank_amount = 0.0;
				recharge_zhifubao_amount = 0.0;
				recharge_weixin_amount = 0.0;
				recharge_cash_amount = 0.0;
				recharge_other_amount = 0 ;
			}else{
				// On failure the breakdown row is hidden and every figure is shown as zero, so
				// printing can still parse them.
				ll_recharge_paytype.setVisibility(View.GONE);
				tv_cashier_check_recharge.setText("0.0");
				tv_bankcard_recharge.setText("0");
				tv_zhifubao_recharge.setText("0");
				tv_weixin_recharge.setText("0");
				tv_cash_recharge.setText("0");
				tv_other_recharge.setText("0");
			}
			// Cleared in both branches so records never carry over into the next lookup.
			RechargeList.clear();
		}
	}
	
	/**
	 * Full-screen calendar popup shown at the bottom of parent. Picking a day in the shown month
	 * stores it in date, and confirming writes that day plus a fixed time into tv.
	 */
	public class getStartTimePopupWindow extends PopupWindow {

		public getStartTimePopupWindow(Context mContext, View parent,final TextView tv,final int flag) {

			View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_1));
			
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
			// Reopens on the earlier pick: the year is the text before the first dash, the month
			// the text between the first and last dash.
			if (date != null) {
				int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
			}

			List<String> list = new ArrayList<String>(); // 设置标记列表
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);

			// 监听所选中的日期
			calendar.setOnCalendarClickListener(new OnCalendarClickListener() {
				@Override
				public void onCalendarClick(int row, int col, String dateFormat) {
					// A click on a day from a neighbouring month turns the page instead of
					// selecting it. Example: showing month 5 and clicking month 4 gives a
					// difference of 1, so lastMonth is called. Showing month 1 and clicking month
					// 12 gives 1 - 12 = -11, which is also treated as last month; clicking month 1
					// while showing 12 is treated as next month the same way.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, 
							dateFormat.lastIndexOf("-")));
					if (calendar.getCalendarMonth() - month == 1 // 点击上月日期时翻页
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1 // 点击下月日期时翻页
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
					} else {
						// Only a day in the shown month clears the old highlight and becomes the
						// stored date.
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
						date = dateFormat;
					}
				}
			});

			//监听当前月份
			calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
				@Override
				public void onCalendarDateChanged(int year, int month) {
					// Keeps the year and month label in step when the page is turned by any route.
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});

			// 上月监听按钮
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendar.lastMonth();
				}
			});

			// 下月监听按钮
			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendar.nextMonth();
				}
			});

			popupwindow_calendar_bt_enter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the field is updated, whether or not a day was
					// picked.
					getStartTimePopupWindow.this.dismiss();
					// With no day picked yet the field keeps its time.
					if(date == null){
						return;
					}
					// The field text is replaced with the day plus a fixed time, so the seconds
					// shown by default in the end field are lost.
					if(flag == 1){
						tv.setText(date+" "+"00:00");
					}else{
						tv.setText(date+" "+"23:59");
					}
					
				}
			});
		}
	}
	
	
	
	/**
	 * Every printed figure is parsed back from the on-screen text views with Integer.valueOf and
	 * Double.valueOf, so each view must hold a number. This is the state a successful query and
	 * recharge lookup leave behind. The parsing happens before the try blocks, and a blank view
	 * throws NumberFormatException to the print button, which shows a toast instead.
	 */
	public void PrintCashCheck(){
		//打印机类型
		String mach_type = SharedPreferencesUtil.getString("MACH_TYPE", "");
		// The Bluetooth device setting is used only by machine type "0".
		String blue_address = SharedPreferencesUtil.getString("BLUETOOTH_EQUIPMENT", "");
		
		//开始打印基本信息
		String storeid_name_ = tv_storeid_name.getText().toString().trim();
		String check_time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm");
		String first_time = tv_cashier_check_first.getText().toString().trim();
		String last_time = tv_cashier_check_last.getText().toString().trim();
		// Every figure must parse, so the print button's catch handles a blank or non-numeric view
		// before any printer is contacted.
		int cash_number_ = Integer.valueOf(tv_cashier_check_cashnumber.getText().toString().trim());
		double cash_amount_ = Double.valueOf(tv_cashier_check_cashamount.getText().toString().trim());
		int bank_number_ = Integer.valueOf(tv_cashier_check_banknumber.getText().toString().trim());
		double bank_amount_ = Double.valueOf(tv_cashier_check_bankamount.getText().toString().trim()) ;
		int weixin_number_ =Integer.valueOf(tv_cashier_check_weixinnumber.getText().toString().trim());
		double weixin_amount_ = Double.valueOf(tv_cashier_check_weixinamount.getText().toString().trim()) ;
		int zhifubao_number_ = Integer.valueOf(tv_cashier_check_zhifubaonumber.getText().toString().trim());
		double zhifubao_amount_ = Double.valueOf(tv_cashier_check_zhifubaoamount.getText().toString().trim());
		int valuecard_number_ =Integer.valueOf(tv_storeid_value_number.getText().toString().trim());
		double valuecard_amount_  = Double.valueOf(tv_storeid_value_amount.getText().toString().trim());
		int other_number_ = Integer.valueOf(tv_cashier_check_othernumber.getText().toString().trim());
		double other_amount_ =Double.valueOf(tv_cashier_check_otheramount.getText().toString().trim());
		int returnmoney_number_ = Integer.valueOf(tv_return_money_number.getText().toString().trim());
		double returnmoney_amount_ = Double.valueOf(tv_return_money_amount.getText().toString().trim());
		int order_number_ = Integer.valueOf(tv_order_number.getText().toString().trim());
		double order_amount_ = Double.valueOf(tv_order_amount.getText().toString().trim());
		int reject_number_ = Integer.valueOf(tv_reject_number.getText().toString().trim());
		double reject_amount_ = Double.valueOf(tv_reject_amount.getText().toString().trim());
		double recharge_total_amount_ = Double.valueOf(tv_cashier_check_recharge.getText().toString().trim());
		double recharge_cash_amount_ = Double.valueOf(tv_cash_recharge.getText().toString().trim()) ;
		double recharge_bank_amount_ = Double.valueOf(tv_bankcard_recharge.getText().toString().trim());
		double recharge_weixin_amount_ = Double.valueOf(tv_weixin_recharge.getText().toString().trim()) ;
		double recharge_zhifubao_amount_ = Double.valueOf(tv_zhifubao_recharge.getText().toString().trim()) ;
		double recharge_other_amount_ = Double.valueOf(tv_other_recharge.getText().toString().trim()) ;
		
		// Types "0" and "1" are tested by their own if statements, and "2" to "6" form one else-if
		// chain. Any other value prints nothing and shows no message.
		if("0".equals(mach_type)){
			try{
				// A new PrintDataService is built for each print with the saved Bluetooth address.
				PrintDataService printDataService = new PrintDataService(mContext,blue_address);
				printDataService.PrintBluetToothCashCheck(storeid_name_,operator_,check_time,first_time,
						last_time,cash_number_,cash_amount_,bank_number_,bank_amount_,weixin_number_,weixin_amount_,
						zhifubao_number_,zhifubao_amount_,valuecard_number_,valuecard_amount_,
						other_number_,other_amount_,returnmoney_number_,returnmoney_amount_,
						order_number_,order_amount_,reject_number_,reject_amount_,recharge_total_amount_,
						recharge_cash_amount_,recharge_bank_amount_,recharge_weixin_amount_,recharge_zhifubao_amount_,
						recharge_other_amount_);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
				if("1".equals(mach_type)){
					try{
						// The HeziPrint call is synchronized on this activity.
						synchronized(this){
							HeziPrint.getInstance(this).PrintCashCheckDetails(storeid_name_,operator_,check_time,first_time,
									last_time,cash_number_,cash_amount_,bank_number_,bank_amount_,weixin_number_,weixin_amount_,
									zhifubao_number_,zhifubao_amount_,valuecard_number_,valuecard_amount_,
									other_number_,other_amount_,returnmoney_number_,returnmoney_amount_,
									order_number_,order_amount_,reject_number_,reject_amount_,recharge_total_amount_,
									recharge_cash_amount_,recharge_bank_amount_,recharge_weixin_amount_,recharge_zhifubao_amount_,
									recharge_other_amount_);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
		
		if("2".equals(mach_type)){
			try{
				// lakalaPrint exists only when initParams saw "2" in the same preference that is
				// read here.
				lakalaPrint.cashCheckPrint(storeid_name_,operator_,check_time,first_time,
						last_time,cash_number_,cash_amount_,bank_number_,bank_amount_,weixin_number_,weixin_amount_,
						zhifubao_number_,zhifubao_amount_,valuecard_number_,valuecard_amount_,
						other_number_,other_amount_,returnmoney_number_,returnmoney_amount_,
						order_number_,order_amount_,reject_number_,reject_amount_,recharge_total_amount_,
						recharge_cash_amount_,recharge_bank_amount_,recharge_weixin_amount_,recharge_zhifubao_amount_,
						recharge_other_amount_);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("3".equals(mach_type)){
			//商米
			try{
				// Sunmi printing goes through the SunmiPrintDev singleton for this context.
				SunmiPrintDev.getInstance(this).pintTicket(storeid_name_,operator_,check_time,first_time,
						last_time,cash_number_,cash_amount_,bank_number_,bank_amount_,weixin_number_,weixin_amount_,
						zhifubao_number_,zhifubao_amount_,valuecard_number_,valuecard_amount_,
						other_number_,other_amount_,returnmoney_number_,returnmoney_amount_,
						order_number_,order_amount_,reject_number_,reject_amount_,recharge_total_amount_,
						recharge_cash_amount_,recharge_bank_amount_,recharge_weixin_amount_,recharge_zhifubao_amount_,
						recharge_other_amount_);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("4".equals(mach_type)){
			//虚拟串口
			try{
				// connect is assigned only on the worker thread started by initOubaMa, so it and
				// its stream are there only once that thread has run.
				if(connect!=null && connect.os!=null){
					// A fresh OubaMaPrint writes the receipt to the connection's output stream.
					OubaMaPrint oubaMaDev = new OubaMaPrint(mContext);
					oubaMaDev.PrintCashCheck(connect.os,storeid_name_, operator_, check_time, first_time, last_time,
							cash_number_ , cash_amount_, bank_number_, bank_amount_, weixin_number_, weixin_amount_,
							zhifubao_number_, zhifubao_amount_, valuecard_number_, valuecard_amount_, other_number_, other_amount_,
							returnmoney_number_, returnmoney_amount_, order_number_, order_amount_,
							reject_number_, reject_amount_, recharge_total_amount_, recharge_cash_amount_, recharge_bank_amount_,
							recharge_weixin_amount_, recharge_zhifubao_amount_, recharge_other_amount_);
				}else{
					// Shown when the worker thread has not yet created the connection or its
					// stream is missing.
					showToastMsg("连接失败...");
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("5".equals(mach_type)){
			//机采
			try {
				// Uses the MiroBexPrint created in initMiroBex, which onDestroy releases for this
				// type.
				mirobexPrint.checkCashPrint(storeid_name_,operator_,check_time,first_time,
						last_time,cash_number_,cash_amount_,bank_number_,bank_amount_,weixin_number_,weixin_amount_,
						zhifubao_number_,zhifubao_amount_,valuecard_number_,valuecard_amount_,
						other_number_,other_amount_,returnmoney_number_,returnmoney_amount_,
						order_number_,order_amount_,reject_number_,reject_amount_,recharge_total_amount_,
						recharge_cash_amount_,recharge_bank_amount_,recharge_weixin_amount_,recharge_zhifubao_amount_,
						recharge_other_amount_);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if ("6".equals(mach_type)) {
			//串口打印
			try{
				// Serial port and baud rate come from preferences. getInstance configures
				// PrintUtil with them before printSerial sends the message built by getOederMsg.
				String device = SharedPreferencesUtil.getString("serialport", "");
				String baudrate = SharedPreferencesUtil.getString("baudrate", "");
				PrintUtil.getInstance(CashCheckActivity.this, device, baudrate);
				PrintUtil.printSerial(PrintUtil.getOederMsg(storeid_name_,operator_,check_time,first_time,
						last_time,cash_number_,cash_amount_,bank_number_,bank_amount_,weixin_number_,weixin_amount_,
						zhifubao_number_,zhifubao_amount_,valuecard_number_,valuecard_amount_,
						other_number_,other_amount_,returnmoney_number_,returnmoney_amount_,
						order_number_,order_amount_,reject_number_,reject_amount_,recharge_total_amount_,
						recharge_cash_amount_,recharge_bank_amount_,recharge_weixin_amount_,recharge_zhifubao_amount_,recharge_other_amount_));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * For machine type "4" only, a worker thread sets GPIO 88 high, waits 10 ms, then creates the
	 * Connect. PrintCashCheck and onDestroy check for null because the connection appears only
	 * after that thread has run.
	 */
	private void initOubaMa() {
		if ("4".equals(machType)) {
			//初始化连接对象
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						OBM.nativeSetGPIO(88, LEVEL_HIGH);
						// An interrupt during the 10 ms wait skips the Connect creation, leaving
						// connect null.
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
