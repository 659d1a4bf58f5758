/*
 * Runs the point-of-sale selling screen, which shows a category strip and a goods grid loaded from
 * the local database, a bill list of BillOrder lines, and buttons that hang, restore, return,
 * gift, discount and settle the bill. A goods item that is tapped or scanned goes through
 * GoodsAdapter.selectGoods, which checks remote stock when a network is available and applies the
 * NegativeStockOper setting. Params then merges the item into an existing line or builds a new
 * one, priced by checkMemberPrice and then checkGoodsPromotionplan. Changes to the lines are
 * followed by reCalcuate on the line, calcuateTotal for the total label and notifyDataSetChanged
 * on billAdapter, and all of these read the shared billOrders field. posState (INIT, PICKGOODS,
 * CASHIER, REJECT) decides what the hang and return buttons do and makes the total negative in
 * REJECT. On machines with MACH_TYPE "4", a serial scanner is read on a worker thread and feeds
 * the search box through MMhandler.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.telrevia.application.CrashHandler;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.BaseInit;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.Category;
import com.telrevia.bean.Employee;
import com.telrevia.bean.Goods;
import com.telrevia.bean.HangBill;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.MemberInfo;
import com.telrevia.bean.PosEnum;
import com.telrevia.bean.PromotionEnum;
import com.telrevia.bean.PromotionPlan;
import com.telrevia.bean.PromotionProdRela;
import com.telrevia.bean.PromotionSaleEnum;
import com.telrevia.bean.PromotionSort;
import com.telrevia.db.CategoryDB;
import com.telrevia.db.GoodsDB;
import com.telrevia.db.HangbillDB;
import com.telrevia.db.HangbillGoodsDB;
import com.telrevia.db.SystemDB;
import com.telrevia.dialog.AddGoodsNumberDialog;
import com.telrevia.dialog.AddGoodsPriceDialog;
import com.telrevia.dialog.CashierDialog;
import com.telrevia.dialog.HangBillDialog;
import com.telrevia.dialog.SaleOffDialog;
import com.telrevia.dialog.SetEmployeeDialog;
import com.telrevia.dialog.SetMemberDialog;
import com.telrevia.net.HttpPostClient;
import com.telrevia.service.SynService;
import com.telrevia.utils.CashierCheckUtils;
import com.telrevia.utils.CashierRoleEnum;
import com.telrevia.utils.CheckClickToFastUtil;
import com.telrevia.utils.CompareNumber;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.DecimalUtils;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.NetWorkState;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.renrario.obm.Connect;
import com.renrario.obm.OBM;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Relies on BaseInit's three steps running in the order onCreate calls them: initParams opens the
 * databases and reads the settings, initView binds views and adapters, and initData attaches
 * listeners that use both.
 */
public class BusinessActivity extends BaseActivity implements BaseInit {
	private Button btn_allgoods;
	private EditText et_bussines_search;
	/**
	 * Message code for a finished background goods load in mHandler; arg1 carries the load number
	 * that is compared with goodsLoad.
	 */
	public static final int DATASUCESS = 3;
	/**
	 * Levels passed to OBM.nativeSetGPIO for the pins the scanner code drives.
	 */
	private static final int LEVEL_HIGH = 1;
	private static final int LEVEL_LOW = 0;
	private ImageView iv_scan, iv_re_order, iv_guadan, iv_return_order,
			iv_account,business_title_search;
	private ScrollView category_scrollview;
	private LinearLayout category_container;
	private GridView gv_goods_details;
	private ListView billGoodsListView;
	/**
	 * Delay after which each REFR_TIME_CMD message posts itself again in handler.
	 */
	public final int REFR_TIME_PERIOD = 10 * 1000;
	public final int REFR_TIME_CMD = 15;
	/**
	 * Message code for the debounced search posted by the search box watcher.
	 */
	public final int QUERY_GOOGS = 11;
	/**
	 * Lines of the open bill. The bill adapter, the totals, hang, settle and every price edit read
	 * this one list, and loadHangBill swaps it for another list object.
	 */
	public ArrayList<BillOrder> billOrders = new ArrayList<BillOrder>();
	public LayoutInflater layoutinflater;
	/**
	 * Current mode of the screen. REJECT makes the bill total negative and shows line totals with
	 * a minus; CASHIER and PICKGOODS block returns and make the hang button save the bill.
	 */
	public PosEnum posState = PosEnum.INIT;
	private LinearLayout business_backup;

	CategoryDB categorydb = null;
	GoodsDB goodsdb = null;
	private SystemDB systemdb;

	private Button btn_givegoods;
	private TextView tv_setmember, tv_setemployee;
	// 挂单数据
	private HangbillDB hangbilldb;
	private HangbillGoodsDB hangbillGoodsdb;
	private Context mContext;
	private Button business_disaccount;
	TextView tv_business_order;
	private TextView tv_business_total;
	/**
	 * Stock count from the last remote query in selectGoods. It is written by that query's worker
	 * thread and reset to 0 after a positive count is used.
	 */
	int count_ = 0;
	boolean isFrist = true;
	/**
	 * Number of the open bill, taken from LakalaApplication.getNextBillno or from a restored hung
	 * bill, and stamped onto each new line.
	 */
	String billno = null;

	ArrayList<Category> categoties = null;
	ArrayList<Goods> goods = null;
	double total;
	double bill_totalprice;

	Employee currentEmployee;
	HangBill handLoadingBill;

	/**
	 * Holds the live activity from onCreate until onDestroy sets it back to null.
	 */
	public static BusinessActivity instance = null;
	/**
	 * Button of the highlighted category; it is greyed before another button is highlighted.
	 */
	CategoryViewHolder currentViewHolder = null;
	GoodsAdapter goodsAdapter = null;

	SystemDB sysparamsDb;

	/**
	 * Store setting memberPercent. "1" makes updateMemberInfo pass flag 1 to selectPrice and any
	 * other value passes flag 2. "2" together with promotionPercent "Y" lets a member's promotion
	 * discount apply on top of the member price.
	 */
	String keyvalue_memberpercent;
	/**
	 * Store setting promotionPercent. "Y" lets promoted lines still be discounted by hand.
	 */
	String keyvalue_promotionPercent;

	String storeid;
	private String storeCode;
	/**
	 * Store setting NegativeStockOper, read in selectGoods when the remote stock count is zero or
	 * less.
	 */
	String Stock_Params;
	/**
	 * MACH_TYPE from shared preferences; only "4" sets up the serial scanner, the beep and the
	 * GPIO calls.
	 */
	private String Mach_Type;
	double remainAmount;
	private OBM obm;
	private Connect connect;
	BillGoodsAdapter billAdapter;
	/**
	 * Scratch reference that Params uses while it scans the bill for a matching line.
	 */
	BillOrder bb;
	private Ringtone ringtone;

	/**
	 * Runs on the thread that created the activity, so the grid's list is only swapped on the main
	 * thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATASUCESS:
				// Only the list of the latest load (numbered by goodsLoad) replaces the grid's.
				if (msg.arg1 == goodsLoad) {
					goods = (ArrayList<Goods>) msg.obj;
					goodsAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Handles the repeating refresh tick and the debounced search; the search query itself runs on
	 * the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFR_TIME_CMD) {
				// Posts the same code again, so once started the tick repeats every
				// REFR_TIME_PERIOD (10 s).
				handler.sendEmptyMessageDelayed(msg.what, REFR_TIME_PERIOD);

			} else if (msg.what == QUERY_GOOGS) {
				String info = (String) msg.obj;
				if (StringUtils.isNotBlank(info)) {
					// Whatever queryLikeGoods returns replaces the grid's list, even an empty one;
					// getCount also treats null as no items.
					ArrayList<Goods> goods = goodsdb.queryLikeGoods(storeid,
							info, 1);
					goodsLoad++;// a load still running no longer replaces the search result
					BusinessActivity.this.goods = goods;
					goodsAdapter.notifyDataSetChanged();
				}

			}
		}
	};

	/**
	 * The list is loaded off the main thread. It is handed to the grid through mHandler, on the
	 * main thread.
	 */
	public void loadGoold(final String category) {
		// The previous thread is only interrupted. If its query still finishes, its old load
		// number keeps mHandler from using the result.
		if (goodsth != null) {
			goodsth.interrupt();
		}
		// Example: loads 4 and 5 both post a result, but only 5 matches goodsLoad, so the list
		// from load 4 is dropped whichever arrives first.
		final int load = ++goodsLoad;
		String _category = category;
		if (category == null) {
			_category = "";
		}
		// A null or empty category loads every goods item of the store; any other value loads only
		// that category.
		if (_category.length() == 0) {
			goodsth = new Thread(new Runnable() {
				public void run() {
					// Exceptions are swallowed, so a failed load posts nothing and the grid keeps
					// its current list.
					try {
						mHandler.obtainMessage(DATASUCESS, load, 0, goodsdb.getAllGoods(storeid, 1)).sendToTarget();
					} catch (Exception e) {
					}

				}
			});
		} else {
			goodsth = new Thread(new Runnable() {
				public void run() {
					try {
						mHandler.obtainMessage(DATASUCESS, load, 0, goodsdb.getAllGoods(storeid, category, 1)).sendToTarget();
					} catch (Exception e) {
					}

				}
			});
		}

		goodsth.start();
	}

	/**
	 * Thread of the latest background load, kept so the next call can interrupt it.
	 */
	private Thread goodsth = null;
	private int goodsLoad;// 最近一次加载的序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Order matters: databases and settings come before views, views before listeners, and
		// newBill before the log entry that records billno. LoadServiceDataTask then syncs from
		// the server in the background.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.business_view);
		instance = this;
		mContext = this;
		layoutinflater = this.getLayoutInflater();
		initParams();
		initView();
		initData();
		// 加载服务器数据
		new LoadServiceDataTask().execute();
		// A bill number is taken before any line is added, so that new lines can be stamped with
		// it.
		newBill();
		updatePosState(PosEnum.INIT);
		// isFrist starts true, so the first onCreate shows up to 50 goods at once and starts the
		// full load in the background.
		if (isFrist) {
			fillContent();
			loadGoold("");
			isFrist = false;
		}
		posState = PosEnum.INIT;
		// Also reads the full goods list and the categories on the main thread, which replaces the
		// 50-item list.
		reloadAllData();
		
			// Sets up the serial scanner only for Mach_Type "4".
			initOuBaMa();
		// Appends a timestamped entry with the bill number and the lines as JSON to the log file
		// through CrashHandler.
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + ":进入开始营业:"
				+ billno + "\r\n");
		sb.append(JSONObject.toJSONString(billOrders));
		sb.append("\r\n");
		CrashHandler.saveLogToFile(sb.toString());
	}

	/**
	 * obm, connect and ringtone stay null on other machine types. Each use of them below sits
	 * behind the same Mach_Type check, or behind scan(), which only such branches call.
	 */
	private void initOuBaMa() {
		if ("4".equals(Mach_Type)) {
			obm = new OBM();
			connect = new Connect();
			// Beep loaded from the raw resource beep; MMhandler plays it for each non-empty scan.
			Uri notification = Uri.parse("android.resource://"
					+ getPackageName() + "/" + R.raw.beep);
			ringtone = RingtoneManager.getRingtone(this, notification);
			OBM.nativeSetGPIO(8, LEVEL_LOW);
		}
		
	}

	/**
	 * Quick first paint: at most 50 goods from the database, then the category strip.
	 */
	public void fillContent() {
		goods = goodsdb.getAllGoodsLimit(storeid, 50, 1);
		goodsAdapter.notifyDataSetChanged();
		categoties = categorydb.getAllCategory(storeid);
		renderCategory();
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Full reload of goods and categories on the calling thread. It leaves goodsLoad unchanged, so
	 * a background load still running replaces this list when it arrives.
	 */
	public void reloadAllData() {
		goods = goodsdb.getAllGoods(storeid, 1);
		goodsAdapter.notifyDataSetChanged();
		categoties = categorydb.getAllCategory(storeid);
		renderCategory();
	}

	/**
	 * The extra msgs are ignored. Only REJECT changes the colour of the order number here; the
	 * return button sets it back to black when the screen leaves REJECT.
	 */
	public void updatePosState(PosEnum en, String... msgs) {
		this.posState = en;
		if (en == PosEnum.REJECT) {
			tv_business_order.setTextColor(Color.RED);
		}
	}

	MemberInfo memberInfo;

	
	/**
	 * A new member reprices the current lines through selectPrice before the total is redrawn.
	 * Null only clears the member and its label, and line prices stay as they are.
	 */
	public void updateMemberInfo(MemberInfo member) {
		if (member != null) {
			memberInfo = member;
			tv_setmember.setText((member.getCode()));
			if (billOrders.size() > 0 && billOrders != null) {
				// memberPercent "1" picks flag 1, so a percent member price is based on the source
				// price; any other value picks flag 2, based on the current, possibly promoted
				// price.
				if ("1".equals(keyvalue_memberpercent)) {
					selectPrice(1);
				} else {
					selectPrice(2);
				}
			}
		} else {
			memberInfo = null;
			tv_setmember.setText("");	
		}
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
	}

	public void updateEmployee(Employee employee) {
		if (employee != null) {
			currentEmployee = employee;
			tv_setemployee.setText((employee.getName()));
		} else {
			currentEmployee = null;
			tv_setemployee.setText("");
		}
	}

	/**
	 * Takes the next bill number from LakalaApplication and shows it; this runs on create and
	 * after each hang.
	 */
	public void newBill() {
		billno = LakalaApplication.getInstance().getNextBillno();
		tv_business_order.setText(billno);
	}

	/**
	 * An empty bill shows 0.0 without calling reTotal. Otherwise the label shows reTotal's double
	 * as it is, for example 15.75, or -15.75 in REJECT.
	 */
	public void calcuateTotal() {
		if (billOrders.size() > 0) {
			total = reTotal();
			tv_business_total.setText("" + total);
		} else {
			tv_business_total.setText("0.0");
		}
	}

	/**
	 * 合计金额
	 */
	private double reTotal() {
		
		// Line totals are summed as BigDecimal and rounded half up to 2 places once, at the end.
		// If getSaleSetBigDecimal gives 10.004 and 2.001, the sum 12.005 becomes 12.01.
		BigDecimal decimal = new BigDecimal(0.0);
		double amount = 0.0;
		if (billOrders != null) {
			for (int i = 0; i < billOrders.size(); i++) {
				BillOrder order = billOrders.get(i);
				BigDecimal decimal_order_totalprice = LakalaApplication
						.getSaleSetBigDecimal(order.totalprice);
				decimal = decimal.add(decimal_order_totalprice);
			}
			amount = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		}
		// In REJECT the amount is forced negative whatever the sign of the line totals, so 12.01
		// becomes -12.01.
		if (posState == PosEnum.REJECT) {
			amount =  -1 * Math.abs(amount);
		}
		return amount;
	}

	/**
	 * 营业界面重置清空所有数据
	 * */
	public void posReset() {
		// Clears the lines, the total, the mode and the member, but keeps the bill number and the
		// employee.
		billOrders.clear();
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
		updatePosState(PosEnum.INIT);
		memberInfo = null;
		tv_setmember.setText("");
	}

	@Override
	public void initParams() {
		// The storeid read here is the key for every later goods, category and settings query.
		systemdb = new SystemDB(mContext);
		categorydb = new CategoryDB(mContext);
		goodsdb = new GoodsDB(mContext);

		hangbilldb = new HangbillDB(mContext);
		hangbillGoodsdb = new HangbillGoodsDB(mContext);
		storeid = systemdb.getSysParams_key("LOGIN_USER_STOREID");
		// 获取登录用户的店铺编码
		storeCode = systemdb.getSysParams_key("LOGIN_STORE_CODE");		
		// A second SystemDB, used only for the store settings read below.
		sysparamsDb = new SystemDB(mContext);
		addDataBase(systemdb, categorydb, goodsdb, hangbilldb, hangbillGoodsdb);
		keyvalue_memberpercent = sysparamsDb.getSysParamVal(storeid,
				"memberPercent");
		keyvalue_promotionPercent = sysparamsDb.getSysParamVal(storeid,
				"promotionPercent");
		Stock_Params = sysparamsDb.getSysParams(storeid, "NegativeStockOper");
		Mach_Type = SharedPreferencesUtil.getString("MACH_TYPE", "");
	}

	@Override
	public void initView() {
		business_backup = (LinearLayout) this
				.findViewById(R.id.business_backup);
		business_title_search = (ImageView) this.findViewById(R.id.business_title_search);
		et_bussines_search = (EditText) this
				.findViewById(R.id.et_business_search);
		category_scrollview = (ScrollView) this
				.findViewById(R.id.category_scrollview);
		category_container = (LinearLayout) this
				.findViewById(R.id.category_container);
		gv_goods_details = (GridView) this.findViewById(R.id.gv_goods_details);
		billGoodsListView = (ListView) this.findViewById(R.id.lv_business_order);
		// Starts with the All button as the highlighted category, so the first category click can
		// grey it.
		currentViewHolder = new CategoryViewHolder();
		currentViewHolder.btn_category_item = btn_allgoods = (Button) this
				.findViewById(R.id.btn_allgoods);
		goodsAdapter = new GoodsAdapter();
		gv_goods_details.setAdapter(goodsAdapter);
		billAdapter = new BillGoodsAdapter();
		billGoodsListView.setAdapter(billAdapter);
		business_disaccount = ((Button) findViewById(R.id.business_discount));
		tv_business_order = (TextView) this.findViewById(R.id.tv_business_order);
		tv_business_total = (TextView) this.findViewById(R.id.tv_business_total);

		iv_scan = (ImageView) this.findViewById(R.id.iv_scan);

		iv_re_order = (ImageView) this.findViewById(R.id.iv_re_order);
		iv_guadan = (ImageView) this.findViewById(R.id.iv_guadan);
		iv_return_order = (ImageView) this.findViewById(R.id.iv_return_order);
		iv_account = (ImageView) this.findViewById(R.id.iv_account);

		btn_givegoods = (Button) this.findViewById(R.id.btn_givegoods);
		tv_setmember = (TextView) this.findViewById(R.id.tv_setmember);
		tv_setemployee = (TextView) this.findViewById(R.id.tv_setemployee);

	}

	public void inputProductCode() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result is treated as a scan. The first goods item matching the "result"
		// text is added as if it had been tapped, and the box is cleared only when something
		// matched.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			et_bussines_search.setText(scanResult);
			if (StringUtils.isNotBlank(scanResult)) {
				ArrayList<Goods> goods = goodsdb.queryLikeGoods(storeid,
						scanResult, 1);
				if (goods != null && !goods.isEmpty()) {
					goodsAdapter.notifyDataSetChanged();
					goodsAdapter.selectGoods(goods.get(0));
					et_bussines_search.setText("");
				}
			}
		}
		
		// Request code 1 is the settlement screen started by iv_account. Result code 200 with a
		// non-blank total shows the completion dialog with the returned total, getmoney and
		// returnmoney.
		if (requestCode == 1 && resultCode == 200) {
			String total = data.getStringExtra("total");
			String getmoney = data.getStringExtra("getmoney");
			String returnmoney = data.getStringExtra("returnmoney");
			if (StringUtils.isNotBlank(total)) {
				new CashierDialog(mContext,"收银完成",total, getmoney, returnmoney,5).show();
			}
			
		}
			}
	
	
	
	@Override
	public void initData() {

		// These listeners use fields set by initParams and initView, so both must run first.
		findViewById(R.id.btn_change_num).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeSaleNum();
			}
		});
		findViewById(R.id.btn_change_price).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeSalePrice();
			}
		});

		//赠货权限
		btn_givegoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gifting needs the 赠送权限 cashier role; get_Cashier_Check then toggles each
				// selected line between free and its source price.
				if(CashierCheckUtils.hasCashierRole(CashierRoleEnum.赠送权限))
				{
					get_Cashier_Check();
				}else{
					showToastMsg(getString(R.string.sendGoodsRoleTips));
				}
			}
		});

		tv_setmember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The member dialog reports SURE with a MemberInfo, which reprices the bill
				// through updateMemberInfo.
				SetMemberDialog dialog = new SetMemberDialog(mContext,
						new IDialogListener() {

							@Override
							public void onSelect(Context ctx, IDialogEvent event,
												 Object... params) {
								if (IDialogEvent.SURE == event) {
									MemberInfo info = (MemberInfo) params[0];
									updateMemberInfo(info);
								}
							}
						});
				dialog.show();

			}
		});

		tv_setemployee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SetEmployeeDialog(mContext, new IDialogListener() {

					@Override
					public void onSelect(Context ctx, IDialogEvent event,
                                         Object... params) {
						// Only CHOOSE sets the employee, and that employee is sent to settlement
						// with the bill.
						if (event == IDialogEvent.CHOOSE) {
							Employee employee = (Employee) params[0];
							updateEmployee(employee);
						}
					}
				}).show();
			}
		});
		et_bussines_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Enter cancels a search still waiting out the 700 ms debounce, and the key is
				// consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int keyaction = event.getKeyCode();
					if (keyaction == KeyEvent.KEYCODE_ENTER) {
						consumed = true;
						handler.removeMessages(QUERY_GOOGS);
						
					}
				}
				return consumed;
			}

		});
		et_bussines_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence key, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable ed) {
				String info = ed.toString();
				// Debounce: each change drops the pending query and posts a new one 700 ms later,
				// so typing 1, 12 and 123 quickly runs a single query, for 123. Blank text posts
				// nothing.
				if (StringUtils.isNotBlank(info)) {
					handler.removeMessages(QUERY_GOOGS);
					Message msg = handler.obtainMessage();
					msg.what = QUERY_GOOGS;
					msg.obj = info;
					handler.sendMessageDelayed(msg, 700L);
				}
			}

		});
		btn_allgoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// Greys the previously highlighted category before All is highlighted.
				if (currentViewHolder != null) {
					currentViewHolder.btn_category_item
							.setBackgroundDrawable(getResources().getDrawable(
									R.color.cddd));
				}
				
				// Shows the first 50 goods at once; loadGoold then replaces them with the full
				// list in the background.
				goods = goodsdb.getAllGoodsLimit(storeid, 50, 1);
				goodsAdapter.notifyDataSetChanged();
				loadGoold("");
				currentViewHolder = new CategoryViewHolder();
				currentViewHolder.btn_category_item = btn_allgoods;
				currentViewHolder.btn_category_item
						.setBackgroundDrawable(getResources().getDrawable(
								R.color.orange));
			
			}
		});
		
		iv_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mach_Type "4" reads the built-in serial scanner and disables the button until
				// MMhandler runs. Other machines open the camera scanner, whose result comes back
				// to onActivityResult with request code 0.
				if ("4".equals(Mach_Type)) {
					iv_scan.setEnabled(false);
					scan();
				}else{
					Intent intent = new Intent(mContext, CaptureActivity.class);								
					  startActivityForResult(intent, 0);
				}
				
			}
		});
		iv_re_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				posReset();
			}
		});

		iv_guadan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In CASHIER or PICKGOODS the button hangs the current bill; in any other mode it
				// opens the list of hung bills so one can be restored.
				if (posState == PosEnum.CASHIER || posState == PosEnum.PICKGOODS) {
					if (billOrders.size() > 0) {
						savehandBill();
						showToastMsg("挂单成功!");
					} else {
						showToastMsg("没有选中任何商品，不能挂单");
					}

				} else {
					new HangBillDialog(mContext, new IDialogListener() {

						@Override
						public void onSelect(Context ctx, IDialogEvent event,
								Object... params) {
							if (IDialogEvent.SURE == event) {
								HangBill bill = (HangBill) params[0];
								// The dialog hands back the bill header and its lines, which
								// replace the current lines.
								ArrayList<BillOrder> orders = (ArrayList<BillOrder>) params[1];
								loadHangBill(bill, orders);
							}
						}
					}).show();
				}
			}
		});

		iv_return_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A return cannot start while a bill is being picked or has been restored.
				if (posState == PosEnum.CASHIER || posState == PosEnum.PICKGOODS) {
					showToastMsg("到前处于收银状态,无法进行退货!");
				} else {
					// REJECT switches back to INIT and leaves the bill number black. Any other
					// allowed mode enters REJECT, where updatePosState turns the number red.
					if (posState == PosEnum.REJECT) {
						tv_business_order.setTextColor(BusinessActivity.this
								.getResources().getColor(R.color.red));
						updatePosState(PosEnum.INIT);
						tv_business_order.setTextColor(BusinessActivity.this
								.getResources().getColor(R.color.black));
					} else {
						updatePosState(PosEnum.REJECT);
					}

				}
			}
		});

		iv_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks less than 1000 ms apart are ignored.
				if(!CheckClickToFastUtil.isClickFast(iv_account,1000)){
				if (billOrders.isEmpty()) {
					showToastMsg("无交易商品, 无需结算!");
				} else {
					// The amount is negative in REJECT (see reTotal) and paymethod is 2 there, 1
					// otherwise. Request code 1 brings the result back to onActivityResult.
					double amount = reTotal();
					LogUtils.v("结算的总金额：" + amount);
					Intent intent = new Intent(BusinessActivity.this,
							OrderAccountActivity.class);
					intent.putExtra("billno", billno);
					intent.putExtra("amount", amount);
					intent.putExtra("member", memberInfo);
					intent.putExtra("employee", currentEmployee);
					if (posState == PosEnum.REJECT) {
						intent.putExtra("paymethod", 2);
					} else {
						intent.putExtra("paymethod", 1);
					}
					intent.putExtra("billOrders", billOrders);
					startActivityForResult(intent, 1);
				 }
				}
			}
		});

		business_backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Writes the header, then the lines, before clear() empties the list, and then starts a fresh
	 * bill. salemoney is the reTotal figure. delMemberInfo clears the member because the bill is
	 * now empty.
	 */
	public void savehandBill() {
		HangBill hb = new HangBill();
		hb.storeid = storeid;
		hb.billno = billno;
		hb.salemoney = reTotal();
		if (memberInfo != null) {
			hb.membercode = memberInfo.getCode();
			hb.membername = memberInfo.getName();
			hb.memberid = memberInfo.getId();
		}
		hangbilldb.saveHandBill(hb);
		hangbillGoodsdb.saveGoods(billOrders);
		billOrders.clear();
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
		newBill();
		updatePosState(PosEnum.INIT);
		delMemberInfo();
	}

	/**
	 * Restores a member only when code and name are non-blank and id is positive; otherwise the
	 * current member stays. Setting a member reprices the restored lines through updateMemberInfo.
	 */
	private void setMemberInfo(String code, String name, int id) {
		if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(name)
				&& id > 0) {
			MemberInfo item = new MemberInfo();
			item.id = id;
			item.name = name;
			item.code = code;
			updateMemberInfo(item);
		}
	}

	/**
	 * Replaces the list object itself. billAdapter reads the field on each call, so the restored
	 * lines show after notifyDataSetChanged.
	 */
	public void loadHangBill(HangBill hb, ArrayList<BillOrder> orders) {
		billno = hb.billno;
		tv_business_order.setText(billno);
		billOrders = orders;
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
		// 取单时状态改变为收银状态
		updatePosState(PosEnum.CASHIER);
		setMemberInfo(hb.getMembercode(), hb.getMembername(), hb.getMemberid());
	}

	/**
	 * Rebuilds one button per category; a category with id -1 loads all goods, like the All
	 * button.
	 */
	public void renderCategory() {
		category_container.removeAllViews();
		for (int i = 0; i < categoties.size(); i++) {
			final Category category = categoties.get(i);
			View view = layoutinflater.inflate(
					R.layout.business_category_item, null);
			final CategoryViewHolder holder = new CategoryViewHolder(view);
			holder.btn_category_item.setText(category.name);
			holder.btn_category_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentViewHolder != null) {
						currentViewHolder.btn_category_item
								.setBackgroundDrawable(getResources()
										.getDrawable(R.color.cddd));
					}
					if (category.id == -1) {
						goods = goodsdb.getAllGoodsLimit(storeid, 50, 1);
						goodsAdapter.notifyDataSetChanged();
						loadGoold("");
					} else {
						// Shows the first 50 goods of the category at once; loadGoold then swaps
						// in the category's full list.
						goods = goodsdb.getAllGoodsLimit(storeid, ""
								+ category.id, 50, 1);
						System.out.println("-------goods------" + goods.size());
						goodsAdapter.notifyDataSetChanged();
						loadGoold("" + category.id);
					}

					// Remembers the clicked button so the next click can grey it.
					currentViewHolder = holder;
					currentViewHolder.btn_category_item
							.setBackgroundDrawable(getResources().getDrawable(
									R.color.orange));
				}
			});
			category_container.addView(view);
		}
	}

	/**
	 * Empties the lines and the total and drops the member, without refreshing the bill list or
	 * the member label.
	 */
	public void clearAllData() {
		billOrders.clear();
		calcuateTotal();
		memberInfo = null;
	}

	/**
	 * 判断是会员设置普通还是会员价格
	 * 
	 * @param goods
	 * @param bean
	 */
	public void checkMemberPrice(Goods goods, BillOrder bean) {
		// Without a member nothing changes, not even the total. prefetype "1", or goods not open
		// to discounts, keep their price. "2" uses memberprice and "4" uses memberprice2, each
		// only when it is above 0. "3" uses the member's percent of the source price.
		if (memberInfo != null) {
			if (goods.isCanSaleOff()
					&& !"1".equals(memberInfo.getPrefetype())) {
				if ("2".equals(memberInfo.getPrefetype())) {
					if (goods.memberprice > 0) {
						goods.sellprice = goods.memberprice;
					}
				} else if ("3".equals(memberInfo
						.getPrefetype())) {
					// The percent is parsed as an integer, so a non-integer value throws
					// NumberFormatException.
					goods.sellprice = DecimalUtils.getPercent(
							goods.sourceSellprice,
							Integer.parseInt(memberInfo.getPercent()));
				} else if ("4".equals(memberInfo
						.getPrefetype())) {
					if (goods.memberprice2 > 0) {
						goods.sellprice = goods.getMemberprice2();
					}
				}
			}
			// bean is null when Params calls this for a new line, because Params recalculates that
			// line itself.
			if (bean != null) {
				bean.reCalcuate();
			}
			calcuateTotal();
		}
	}

	/**
	 * 检查促销商品是否进行改价刷新
	 * */
	private void checkGoodsPromotionplan(Goods goods) {
		// Promotions are looked up by goods id; goods with no PromotionSort keep their price.
		Map<Integer, PromotionSort> map = LakalaApplication
				.getSortPromotionPlan();
		PromotionSort ps = map.get(goods.getId());
		if (ps != null) {
			// Members try the plan for their level, then the PromotionEnum.会员 plan, then the
			// default plan. The next tier is tried only when a plan is missing; a plan that exists
			// but has no relation for this goods item ends the search with no change.
			if (memberInfo != null) {
				PromotionPlan pp = ps.getPromotionPlan(String
						.valueOf(memberInfo.getLevel()));
				if (pp!=null) {//判断第一优先级
					PromotionProdRela rela = pp
							.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						if (PromotionSaleEnum.折扣.isType(pp)) {
							// The discount price is the source price times the relation's discount
							// over 100, rounded to 2 places. When memberPercent is "2" and
							// promotionPercent is "Y", the discount applies to the current price
							// instead. Example: source 50, member price 45, discount 80 normally
							// gives min(45, 40) = 40, and the stacked case gives 45 × 80 / 100 =
							// 36.
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
							if(keyvalue_memberpercent.equals("2")&&keyvalue_promotionPercent.equals("Y")){
								goods.sellprice = DecimalUtils.round(new BigDecimal(goods.sellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
							}else {
								goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
							}
						} else if (PromotionSaleEnum.金额.isType(pp)) {
							// A fixed promotion price only ever lowers the price: 30 against a
							// current 28 keeps 28.
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = goods.sellprice > price ? price
									: goods.sellprice;
						}
					}
				}else {
					// Second tier for members, used only when no plan exists for the member's
					// level.
					pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
					if (pp != null) {//第二优先级
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							if (PromotionSaleEnum.折扣.isType(pp)) {
								double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
								if(keyvalue_memberpercent.equals("2")&&keyvalue_promotionPercent.equals("Y")){
									goods.sellprice = DecimalUtils.round(new BigDecimal(goods.sellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
								}else {
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								}
							} else if (PromotionSaleEnum.金额.isType(pp)) {
								double price = rela.getSellprice().doubleValue();
								goods.sellprice = goods.sellprice > price ? price
										: goods.sellprice;
							}
						}

					}else {
						//第三优先级
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								if (PromotionSaleEnum.折扣.isType(pp)) {
									double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
									if(keyvalue_memberpercent.equals("2")&&keyvalue_promotionPercent.equals("Y")){
										goods.sellprice = DecimalUtils.round(new BigDecimal(goods.sellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
									}else {
										goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
									}
								} else if (PromotionSaleEnum.金额.isType(pp)) {
									double price = rela.getSellprice().doubleValue();
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								}
							}

						}
					}
					
				}
			}else {
				// Non-members try the 全部 plan, then the 非会员 plan, then the default plan, with the
				// same missing-plan fallback. Here the discount never stacks: it is taken from the
				// source price and the lower price wins.
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						if (PromotionSaleEnum.折扣.isType(pp)) {
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
							goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
						} else if (PromotionSaleEnum.金额.isType(pp)) {
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = goods.sellprice > price ? price
									: goods.sellprice;
						}
					}
				}else {
					pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
					if (pp != null) {//第二优先级
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							if (PromotionSaleEnum.折扣.isType(pp)) {
								double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
								goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
							} else if (PromotionSaleEnum.金额.isType(pp)) {
								double price = rela.getSellprice().doubleValue();
								goods.sellprice = goods.sellprice > price ? price
										: goods.sellprice;
							}
						}

					}else {
						//第三优先级
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								if (PromotionSaleEnum.折扣.isType(pp)) {
									double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount())).divide(new BigDecimal(100)).doubleValue(), 2);
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								} else if (PromotionSaleEnum.金额.isType(pp)) {
									double price = rela.getSellprice().doubleValue();
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								}
							}

						}
					}
					
				}
			}
		}
	}

	/**
	 * 查询促销类型活动
	 * 
	 * @param goods
	 * @return -1时非促销类型商品
	 */
	private int checkGoodsPromotionid(Goods goods) {
		// Uses the same tier search as checkGoodsPromotionplan but only records promoid. It
		// returns the goods id when a relation is found and -1 otherwise. The bill list calls it
		// each time a row is drawn, so promoid follows the current member.
		Map<Integer, PromotionSort> map = LakalaApplication
				.getSortPromotionPlan();
		PromotionSort ps = map.get(goods.getId());
		if (ps != null) {
			if (memberInfo != null) {
				PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
				if (pp != null) {//判断第一优先级
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						return goods.getId();
					}
				}
				else {
					pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
					if (pp != null) {//第二优先级
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							return goods.getId();	
						}
						
					}else {
						//第三优先级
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
			}else {
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						return goods.getId();
					}
				}else {
					pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
					if (pp != null) {//第二优先级
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							return goods.getId();	
						}
						
					}else {
						//第三优先级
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



	class GoodsViewHolder {
		TextView tv_goodsname, tv_goodscode, tv_goodsprice;
		LinearLayout ll_container;

		GoodsViewHolder(View view) {
			tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
			tv_goodscode = (TextView) view.findViewById(R.id.tv_goodscode);
			tv_goodsprice = (TextView) view.findViewById(R.id.tv_goodsprice);
			ll_container = (LinearLayout)view.findViewById(R.id.ll_container);
		}
	}

	/**
	 * 赠送商品
	 * */
	public void get_Cashier_Check() {
		// Each selected line toggles. A non-zero price becomes 0, and a price of 0 goes back to
		// sourceSellprice, which drops any member or promotion price. Example: 12.00 becomes 0.00,
		// then the source price.
		for (BillOrder p : billOrders) {
			if (p.isSelect) {
				if (p.goods.sellprice == 0) {
					p.goods.sellprice = p.goods.sourceSellprice;
				} else {
					p.goods.sellprice = 0.0;
				}
				p.reCalcuate();
			}
		}
		calcuateTotal();
		billAdapter.notifyDataSetChanged();
	}

	class CategoryViewHolder {
		Button btn_category_item;

		/**
		 * The empty constructor is used to wrap the All button, which is assigned by hand.
		 */
		CategoryViewHolder() {

		}

		CategoryViewHolder(View view) {
			btn_category_item = (Button) view
					.findViewById(R.id.btn_category_item);
		}
	}

	class BillGoodsViewHolder {
		TextView tv_order_number, tv_order_goodsname, tv_business_goodsprice,
				tv_business_totalsprice, tv_promotion_text;
		Button btnDecrease, btnIncrease;
		EditText etAmount;
		LinearLayout detail_panel;

		BillGoodsViewHolder(View view) {
			tv_order_number = (TextView) view
					.findViewById(R.id.tv_order_number);
			tv_order_goodsname = (TextView) view
					.findViewById(R.id.tv_order_goodsname);
			tv_business_goodsprice = (TextView) view
					.findViewById(R.id.tv_business_goodsprice);
			tv_business_totalsprice = (TextView) view
					.findViewById(R.id.tv_business_totalprice);
			tv_promotion_text = (TextView) view
					.findViewById(R.id.tv_promotion_text);
			btnDecrease = (Button) view.findViewById(R.id.btnDecrease);
			btnIncrease = (Button) view.findViewById(R.id.btnIncrease);
			etAmount = (EditText) view.findViewById(R.id.etAmount);
			detail_panel = (LinearLayout) view.findViewById(R.id.detail_panel);
		}
	}

	/**
	 * Reads billOrders directly, so editing or replacing the list only needs notifyDataSetChanged.
	 */
	class BillGoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return billOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return billOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BillGoodsViewHolder holder;
			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.business_orderlist_item, null);
				holder = new BillGoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BillGoodsViewHolder) convertView.getTag();
			}
			final BillOrder bill = billOrders.get(position);
			// Also refreshes the goods item's promoid as a side effect.
			int promotionid = checkGoodsPromotionid(billOrders.get(position).goods);
			holder.tv_order_number.setText((position + 1) + ".");
			holder.tv_order_goodsname.setText(bill.goods.name);
			
			// REJECT rows show the line total with a leading minus; the price and amount are shown
			// as they are.
			if (posState == PosEnum.REJECT) {
				holder.tv_business_totalsprice.setText("-" + MathUtils.getFormat2(bill.totalprice));
				holder.tv_business_goodsprice.setText(MathUtils.getFormat2(bill.goods.sellprice));
				holder.etAmount.setText(MathUtils.getFormat2(bill.num) + "");
				// Badge: a price changed without a promotion shows 赠 when it is 0 and 折 otherwise,
				// a promoted item shows 促*, and an unchanged price with no promotion hides the
				// badge.
				if (promotionid == -1&&bill.goods.sourceSellprice != bill.goods.sellprice) {
					holder.tv_promotion_text.setVisibility(View.VISIBLE);
					if(bill.goods.sellprice==0)
					{
						holder.tv_promotion_text.setText("赠");
					}else
					{
						holder.tv_promotion_text.setText("折");
					}
				}else if(promotionid != -1){//判断是否为促销商品，优先级提升
					holder.tv_promotion_text.setVisibility(View.VISIBLE);
					holder.tv_promotion_text.setText("促*");	
				}else if(promotionid==-1&&bill.goods.sourceSellprice == bill.goods.sellprice){
					holder.tv_promotion_text.setVisibility(View.GONE);
				}
			} else {
				holder.tv_business_totalsprice.setText(MathUtils.getFormat2(bill.totalprice));
				holder.tv_business_goodsprice.setText(MathUtils.getFormat2(bill.goods.sellprice));
				holder.etAmount.setText(MathUtils.getFormat2(bill.num) + "");
				if (promotionid == -1&&bill.goods.sourceSellprice != bill.goods.sellprice) {
					holder.tv_promotion_text.setVisibility(View.VISIBLE);
					if(bill.goods.sellprice==0)
					{
						holder.tv_promotion_text.setText("赠");
					}else
					{
						// Outside REJECT, valuationtype "4" goods (the only ones changeSalePrice
						// edits) are not given 折 for a changed price.
						if (!"4".equals(bill.goods.valuationtype)) {
							holder.tv_promotion_text.setText("折");
						}
						
					}
				}else if(promotionid != -1){//判断是否为促销商品，优先级提升
					holder.tv_promotion_text.setVisibility(View.VISIBLE);
					holder.tv_promotion_text.setText("促*");	
				}else if(promotionid==-1&&bill.goods.sourceSellprice == bill.goods.sellprice){
					holder.tv_promotion_text.setVisibility(View.GONE);
				}
			}

			// Tapping a row makes it the only selected line.
			holder.detail_panel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (Iterator<BillOrder> iterator = billOrders.iterator(); iterator
							.hasNext();) {
						iterator.next().isSelect = false;
					}
					bill.isSelect = true;
					billAdapter.notifyDataSetChanged();
				}
			});
			// Each selected row rebinds the discount button as it is drawn, so the button acts on
			// the selected row drawn last.
			if (bill.isSelect) {
				holder.detail_panel.setBackgroundResource(R.color.dark_green);
				business_disaccount
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A hand discount needs the 改价权限 role and isCanSaleOff. A promoted
								// item can be discounted only when promotionPercent is "Y".
								if (CashierCheckUtils
										.hasCashierRole(CashierRoleEnum.改价权限)) {
									if (bill.goods.isCanSaleOff()) {
										if (checkGoodsPromotionid(bill.goods) == -1) {
											new SaleOffDialog(mContext, bill,
													new IDialogListener() {

														@Override
														public void onSelect(
																Context ctx,
																IDialogEvent event,
																Object... params) {
															if (IDialogEvent.SURE == event) {
																calcuateTotal();
																billAdapter
																		.notifyDataSetChanged();
															}
														}
													}).show();
										}else {
											if ("Y".equals(keyvalue_promotionPercent)) {
												new SaleOffDialog(mContext, bill, new IDialogListener() {
													
													@Override
													public void onSelect(Context ctx,
															IDialogEvent event,
															Object... params) {
														if (IDialogEvent.SURE==event) {
														calcuateTotal();
														billAdapter.notifyDataSetChanged();
														}
													}
												}).show();
											}else {
												showToastMsg("后台已经设置了促销商品不能打折");
											}
										}
									} else {
										showToastMsg("当前商品不可以进行折扣！");
									}
								} else {
									showToastMsg("当前你没有改价权限！");
								}
							}
						});
			} else {
				holder.detail_panel
						.setBackgroundResource(R.color.transparent);
			}

			holder.btnDecrease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// At zero the line is removed and the selection moves to the line above, or to
					// the new first line when the first line was removed. An emptied bill also
					// drops the member.
					bill.num--;
					if (bill.num <= 0) {
						int index = billOrders.indexOf(bill);
						if (index < billOrders.size()) {
							billOrders.remove(index);
						}
						if (index > 0) {
							BillOrder nOrder = billOrders.get(index - 1);
							nOrder.isSelect = true;
						} else {
							if (!billOrders.isEmpty()) {
								BillOrder order = billOrders.get(index);
								order.isSelect = true;
							}
						}
						delMemberInfo();
					}
					bill.reCalcuate();
					billAdapter.notifyDataSetChanged();
					calcuateTotal();
				}
			});
			holder.btnIncrease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					bill.num++;
					bill.reCalcuate();
					billAdapter.notifyDataSetChanged();
					calcuateTotal();
				}
			});

			return convertView;
		}
	}

	/**
	 * Backs the goods grid from the goods field, which loads and searches replace; also holds the
	 * logic that adds goods to the bill.
	 */
	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods != null ? goods.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder holder;
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.business_goods_item, null);
				holder = new GoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			final Goods goods1 = goods.get(position);
			holder.tv_goodsname.setText(goods1.name);
			holder.tv_goodscode.setText(goods1.code);
			// The price label is ￥, then the sellprice as a double, then the valuation
			// description.
			holder.tv_goodsprice.setText("￥" + goods1.sellprice + goods1.getValuationDes());
			holder.ll_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGoods(goods1);
				}
			});

			return convertView;
		}

		/**
		 * 设置商品数据和价格信息
		 * */
		public void selectGoods(BillOrder billOrder) {
			// Appends the given line as a new one, without merging or repricing. In REJECT its
			// total is made positive; otherwise the mode becomes PICKGOODS.
			BillOrder bb = null;
			if (billOrder != null) {
				for (Iterator<BillOrder> iterator = billOrders.iterator(); iterator
						.hasNext();) {
					bb = iterator.next();
					bb.isSelect = false;
				}
				billOrder.billno = billno;
				billOrders.add(billOrder);
				if (PosEnum.REJECT == posState) {
					billOrder.totalprice =  Math.abs(billOrder.totalprice);
				} else {
					updatePosState(PosEnum.PICKGOODS, billOrder.goods.name);
				}
				billOrder.isSelect = true;
				billAdapter.notifyDataSetChanged();
				billGoodsListView.setSelection(billOrders.size());
				calcuateTotal();
			}

		}

		public void selectGoods(final Goods goods) {
			// With a network, the remote stock count decides whether the item is added; without
			// one, Params adds it directly.
			if (NetWorkState.isNetworkAvailable(BusinessActivity.this)) {
				try {
					// The query runs on its own thread, but join() makes this call wait for it, so
					// count_ is read only after the worker has finished.
					Thread th = new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, Object> map = new HashMap<String, Object>();
							String url = Net_URL.StockURL;
							map.put("note", goods.getCode());
							map.put("storeid", storeid);
							// Posts a JSON body, with the goods code as note and the store id, to
							// Net_URL.StockURL. Only a type "1" reply with a non-blank count in
							// its first data row sets count_.
							JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
							if (obj != null) {
								String type = obj.getString("type");
								// No data row or a count that is no number counts as a failed query.
								try {
									if ("1".equals(type)) {
										JSONArray array = obj.getJSONArray("data");
										JSONObject object = array.getJSONObject(0);

										if (StringUtils.isNotBlank(object.getString("count"))) {
											int count_ = object.getInteger("count");
											BusinessActivity.this.count_ = count_;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					th.start();
					th.join();


				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed query leaves count_ as it was, which is at most 0 because a positive
				// value is reset after use. At or below 0, NegativeStockOper "1" adds silently,
				// "2" warns and adds, "3" shows a refusal and adds nothing, and any other value
				// adds nothing.
				if (count_ <= 0) {
					if ("1".equals(Stock_Params)) {
						Params(goods);
					}
					if ("2".equals(Stock_Params)) {
						showToastMsg("此商品现在处于负库存状态");
						Params(goods);
					}
					if ("3".equals(Stock_Params)) {
						// The refusal dialog is built through runOnUiThread.
						BusinessActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage("该商品现在处于负库存状态,不允许出库！");
								builder.setTitle("提示");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						});
					}

				} else {
					Params(goods);
					// Reset so that the next lookup starts from 0.
					count_ = 0;
				}
			} else {
				Params(goods);
			}

		}

		/**
		 * Adds one goods item to the bill. The first line with the same id and code and a non-zero
		 * price gets one more. Gifted lines at price 0 are skipped, so the same goods added after
		 * a gift starts a new line.
		 */
		public void Params(Goods goods) {
			BillOrder bo = null;
			BillOrder bb = null;
			if (goods != null) {
				for (Iterator<BillOrder> iterator = billOrders.iterator(); iterator
						.hasNext();) {
					bb = iterator.next();
					bb.isSelect = false;
				}
				bo = null;
				int goodsindex = -1;
				for (int index = 0; index < billOrders.size(); index++) {
					BusinessActivity.this.bb = billOrders.get(index);
					if (BusinessActivity.this.bb.goods.sellprice != 0) {
						if (BusinessActivity.this.bb.goods.id == goods.id && BusinessActivity.this.bb.goods.code.equals(goods.code)) {
							goodsindex = index;
							BusinessActivity.this.bb.num++;
							bo = BusinessActivity.this.bb;
							break;
						}
					}
				}
				if (bo == null) {
					// The member price is applied first, then the promotion, because the promotion
					// compares against the price the member step left.
					bo = new BillOrder(goods);
					checkMemberPrice(bo.goods, null);
					checkGoodsPromotionplan(bo.goods);
					bo.billno = billno;
					billOrders.add(bo);
				}
				bo.reCalcuate();
				// In REJECT the line total is kept positive, and reTotal makes the sum negative.
				if (PosEnum.REJECT == posState) {
					bo.totalprice =  Math.abs(bo.totalprice);
				} else {
					updatePosState(PosEnum.PICKGOODS, goods.name);
				}
				bo.isSelect = true;
				billAdapter.notifyDataSetChanged();
				// Scrolls to the merged line, or to the end of the list for a new line.
				if (goodsindex >= 0) {
					billGoodsListView.setSelection(goodsindex);
				} else {
					billGoodsListView.setSelection(billOrders.size());
				}

				calcuateTotal();

				return;
			}
		}

	}

	/**
	 * 异步加载服务器数据 更新本地数据库
	 */
	class LoadServiceDataTask extends MyAsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs the full SynService sync on the background thread and sets MyAsyncTask's type
			// to "1" before returning.
			SynService synservice = new SynService(mContext,
					storeid, SynService.ALL, null);
			synservice.run();
			type = "1";
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the categories are redrawn and the first 100 goods shown. goodsLoad is
			// left unchanged, so a background load still running replaces them later. Otherwise
			// getMsg() is shown.
			if (isOk()) {
				categoties = categorydb.getAllCategory(storeid);
				renderCategory();
				goods = goodsdb.getAllGoodsLimit(storeid, 100, 1);
				goodsAdapter.notifyDataSetChanged();

			} else {
				showToastMsg(getMsg());
			}

		}
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
		// Drives GPIO 8 and 9 low while the screen is hidden; onResume sets 9 high and 8 low
		// again.
		if ("4".equals(Mach_Type)) {
			OBM.nativeSetGPIO(8, LEVEL_LOW);
			OBM.nativeSetGPIO(9, LEVEL_LOW);
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if ("4".equals(Mach_Type)) {
			OBM.nativeSetGPIO(9, LEVEL_HIGH);
			OBM.nativeSetGPIO(8, LEVEL_LOW);
		}
		
	}
	@Override
	public void onDestroy() {
		// On Mach_Type "4", stops connect and lowers both pins, then clears instance.
		super.onDestroy();
		if ("4".equals(Mach_Type)) {
			connect.stop();
			OBM.nativeSetGPIO(8, LEVEL_LOW);
			OBM.nativeSetGPIO(9, LEVEL_LOW);
		}
		
		instance = null;

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Mach_Type "4" has the hardware scanner (obm), as for the scan button.
		if (!"4".equals(Mach_Type)) {
			return super.onKeyDown(keyCode, event);
		}
		// Key codes 223 and 224 both start a scan, like the scan button.
		switch (event.getKeyCode()) {
		case 223:
			iv_scan.setEnabled(false);
			scan();
			break;
		case 224:
			iv_scan.setEnabled(false);
			scan();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private Handler MMhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			iv_scan.setEnabled(true);
			// Runs on the main thread because it touches views. It re-enables the scan button
			// after each read, even an empty one. Putting the code in the search box (in place of
			// the last one) fires the search debounce below.
			if (!TextUtils.isEmpty(code)) {
				// Restarts the beep if one is still playing.
				if (ringtone.isPlaying()) {
					ringtone.stop();
				}
				ringtone.play();
				et_bussines_search.setText(code);
				isScan = true;
			}
		};
	};
	/**
	 * Receive buffer for one scan; read() fills at most its 1025 bytes.
	 */
	byte[] responseData = new byte[1025];

	/**
	 * isScan lets only one read run at a time. A scan started during a read does nothing, and the
	 * scan button stays disabled until the running read posts to MMhandler.
	 */
	public void scan() {
		new Thread() {
			public void run() {
				if (isScan) {
					isScan = false;
					readscanpdata();
				}
			}
		}.start();
	}

	/**
	 * Last text read by the scanner, written by the read thread before it posts to MMhandler.
	 */
	private String code = "";
	private boolean isScan = true;

	private void readscanpdata() {
		String mcode = "";
		// Zeroes the buffer and drops bytes already waiting, raises GPIO 8 for the read and lowers
		// it afterwards, and turns the received bytes into text with the platform charset. If
		// nothing is read, the code is empty.
		Arrays.fill(responseData, (byte) 0);

		FlushUartBuffer();
		OBM.nativeSetGPIO(8, LEVEL_HIGH);
		int readcount = read();
		if (readcount > 0) {
			mcode = new String(responseData, 0, readcount);
		}
		code = mcode;
		MMhandler.sendEmptyMessage(0);
		isScan = true;
		OBM.nativeSetGPIO(8, LEVEL_LOW);
	}

	/**
	 * A single read of up to 1024 bytes into a throwaway buffer, so stale bytes are not taken as
	 * the next code.
	 */
	private void FlushUartBuffer() {
		byte[] buffer_tmp = new byte[1024];
		try
		{
			obm.is.read(buffer_tmp);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}
	/**
	 * Number of 150 ms polls read() makes before it gives up, about 3.75 s (25 × 150 ms).
	 */
	private int count = 25;
	private int read() {
		 int index = 0;
		 int available = 0;
	        try
	        {
	            // Polls available() until bytes arrive; for example, data that appears after the
	            // third sleep ends the wait at about 450 ms.
	            while (index < count)
	            {
	                Thread.sleep(150);

	                available = obm.is.available();
	                if (available > 0)
	                {
	                    break;
	                }

	                index++;
	            }

	            if (available > 0)
	            {
	                // Returns the number of bytes read, or 0 on timeout. An exception returns the
	                // last available count.
	                available = obm.is.read(responseData);
	            }
	        }
	        catch (Exception e1)
	        {
	            e1.printStackTrace();
	        }

	        return available;
	}
	
	/**
	 * 更改销售数量
	 */
	private void changeSaleNum(){
		// Opens the amount dialog for each selected line. On SURE the line and the total are
		// recalculated and the soft keyboard is toggled.
		for (int i = 0; i < billOrders.size(); i++) {
			final BillOrder bill = billOrders.get(i);
			if (bill.isSelect) {
				new AddGoodsNumberDialog(mContext, bill, 2, new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.SURE==event) {
						bill.reCalcuate();
						calcuateTotal();
						billAdapter.notifyDataSetChanged();
						manageSoftInput();
						}
					}
				}).show();
			}
		}
	}
	
	/**
	 * 更改不定价商品的销售价格
	 */
	private void changeSalePrice(){
		// Only valuationtype "4" lines can be repriced by hand. Every line of another type in the
		// bill, selected or not, shows the refusal toast.
		for (int i = 0; i < billOrders.size(); i++) {
			final BillOrder bill = billOrders.get(i);
			if ("4".equals(bill.goods.valuationtype)) {
				if (bill.isSelect) {
					new AddGoodsPriceDialog(mContext, bill, new IDialogListener() {
						
						@Override
						public void onSelect(Context ctx, IDialogEvent event, Object... params) {
							if (IDialogEvent.SURE==event) {
							bill.reCalcuate();
							calcuateTotal();
							billAdapter.notifyDataSetChanged();
							manageSoftInput();
							}
						}
					}).show();
				}
			}else {
				showToastMsg("只有不定价商品才能改价");
			}
			
		}
	}
	
	
private void manageSoftInput(){
	// Toggles the keyboard only when a view has focus.
	if (getCurrentFocus()!=null) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
	}
}

/**
 * Drops the member only once the bill has no lines.
 */
private void delMemberInfo() {
	if (billOrders.size() <= 0) {
		memberInfo = null;
		tv_setmember.setText("");
	}
}

/**
 * Lines at price 0 (gifts) are skipped. For the rest, the value CompareNumber.Compare_two returns
 * for the current price and the member price becomes the new price, and the line is recalculated.
 */
private void selectPrice(int flag)
{
	for (int i = 0; i < billOrders.size(); i++) {
		BillOrder item = billOrders.get(i);
		Goods goodsBean = item.goods;
		if (item.goods.sellprice > 0) {
			double checkMemberPrice = 0;
			if (flag == 1) {
				checkMemberPrice = checkMemberPrice(item, 1);
			} else if (flag == 2) {
				checkMemberPrice = checkMemberPrice(item, 2);
			}
			double min = CompareNumber.Compare_two(goodsBean.sellprice,
					checkMemberPrice);
			goodsBean.sellprice = min;
			item.reCalcuate();
		}

	} 
}
	
	/**
	 * 判断是会员设置普通还是会员价格
	 * 
	 * @param bean
	 * @param flag
	 */
	public double checkMemberPrice(BillOrder bean, int flag) {
		// Returns a price without changing the goods. It needs memberInfo to be set, which
		// updateMemberInfo does before it calls selectPrice. prefetype "1", or goods not open to
		// discounts, return the current price.
		Goods goods = bean.goods;
		LogUtils.v("菜品的sourcePrice:" + goods.sourceSellprice);
		double mPrice = goods.sellprice;
		if (goods.isCanSaleOff()
				&& !"1".equals(memberInfo.getPrefetype())) {
			if ("2".equals(memberInfo.getPrefetype())) {
				if (goods.memberprice > 0) {
					mPrice = goods.memberprice;
				}
			} else if ("3".equals(memberInfo.getPrefetype())) {
					// For "3", flag 1 takes the percent of the source price and flag 2 takes it of
					// the current price; source 20 with current 18 gives bases of 20 and 18.
					if (flag == 1) {
						mPrice = DecimalUtils.getPercent(goods.sourceSellprice, Integer.parseInt(memberInfo
								.getPercent()));
						
					} else {
						mPrice = DecimalUtils.getPercent(goods.sellprice, Integer.parseInt(memberInfo
								.getPercent()));
					}
					
				} else if ("4".equals(memberInfo
					.getPrefetype())) {
				if (goods.memberprice2 > 0) {
					mPrice = goods.getMemberprice2();
				}
			}
		}
		return mPrice;
	}
}
