/*
 * Lists a store's past sales orders fetched from the server, shows the goods of the order the
 * cashier taps, and records a whole-order return. onCreate finds the views, creates the two
 * adapters and the three local databases, then runs QueryDealTask, whose result becomes
 * MyAdapter's list; tapping a row flags that SellLog as selected and points the shared
 * sellLogRelaList field at its goods for MyDetailAdapter. The return button confirms, runs
 * memberRefund first for member orders, and returnGoods then writes negated payment, goods and pay
 * rows locally, starts mobile refunds through netWorkReply, and UploadRejectTask uploads the
 * return and reloads the list.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.lakala.shouqian.HttpProxy;
import com.lakala.shouqian.LePos;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.ByPayMethod;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.PayDetail;
import com.telrevia.bean.Payment;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.RefundPayBean;
import com.telrevia.bean.SellLog;
import com.telrevia.bean.SellLogRela;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.PaymentPayDB;
import com.telrevia.dialog.BaseDialog;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.dialog.TipsDialog;
import com.telrevia.net.HttpPostClient;
import com.telrevia.service.SynService;
import com.telrevia.utils.CashierCheckUtils;
import com.telrevia.utils.CashierRoleEnum;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.DecimalUtils;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.PayTypeEnum;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.telrevia.utils.ViewUtils;
import com.telrevia.utils.timestamp2time;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DealActivity extends BaseActivity {
	private LinearLayout btn_deal_back;
	private EditText et_deal_query;
	private Button btn_deal_search;

	private ListView lv_deal_orders, lv_deal_goods;
	private LayoutInflater inflater;
	private Context mContext;
	// 订单的适配器
	private MyAdapter adapter;
	// 订单详情的适配器
	private MyDetailAdapter detailAdapter;

	// 当前选中的订单
	SellLog currentPayment;

	private String storeid;
	// 流水段支付明细
	private PaymentPayDB paymentPaydb;
	// 流水本地数据库
	private PaymentDB paymentdb;
	//退货时商品详情
	private PaymentDetailDB paymentDetaildb;
	private Button btn_deal_returnorder;
	// 详情
	List<SellLogRela> sellLogRelaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.deal_query);
		mContext = this;
		initView();
		initData();
		// initParams must follow initView because it attaches the adapters to list views that
		// initView looks up; it also creates the databases returnGoods writes to.
		initParams();
		// Only this first query is kept in queryTask; later queries from the search button or
		// after a return are created and run without being stored.
		queryTask = new QueryDealTask();
		queryTask.execute();
	}

	public void initParams() {
		storeid = LakalaApplication.getStoreid();
		inflater = getLayoutInflater();

		adapter = new MyAdapter();
		lv_deal_orders.setAdapter(adapter);

		detailAdapter = new MyDetailAdapter();
		lv_deal_goods.setAdapter(detailAdapter);
		paymentdb = new PaymentDB(mContext);
		paymentDetaildb = new PaymentDetailDB(mContext);
		paymentPaydb = new PaymentPayDB(mContext);
		addDataBase(paymentdb, paymentDetaildb,paymentPaydb);
	}

	public void initView() {
		btn_deal_back = (LinearLayout) findViewById(R.id.btn_deal_back);
		et_deal_query = (EditText) findViewById(R.id.et_deal_query);
		btn_deal_search = (Button) findViewById(R.id.btn_deal_search);
		lv_deal_orders = (ListView) findViewById(R.id.lv_deal_orders);
		lv_deal_goods = (ListView) findViewById(R.id.lv_deal_goods);
		btn_deal_returnorder = (Button) findViewById(R.id.btn_deal_returnorder);
	}

	public void initData() {
		btn_deal_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 查询
		btn_deal_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Non-blank text filters by order note; blank text reloads every order of the
				// store with no note filter.
				String info = et_deal_query.getText().toString();
				if (StringUtils.isNotBlank(info)) {
					new QueryDealTask(info).execute();
				} else {
					new QueryDealTask().execute();
				}
			}
		});
		// 退货
		btn_deal_returnorder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SellLog currentLog=null;
				boolean mobilepay = false;
				// The role check comes before the selection lookup, so a cashier without the
				// return role is stopped even with no order picked.
				if (!CashierCheckUtils
						.hasCashierRole(CashierRoleEnum.按单退货)) {
					showToastMsg("你没有按单退货的权限");
					return;
				}
				// The order to return is taken from the select flag on the adapter's list rather
				// than from currentPayment, so it always matches the highlighted row.
				if(adapter.sellLogs!=null){
					for(SellLog log:adapter.sellLogs){
						if(log.select){
							currentLog=log;
							break;
						}
					}
				}
				if (currentLog==null){
					showToastMsg("获取单据明细失败，不能操作");
					return;
				}
				// mobilepay only changes the confirmation text and is passed on to ConfirmDialog;
				// it becomes true when some pay row is AliPay or WeChatPay and checkPayAccount()
				// returns true.
				ArrayList<RefundPayBean> paydetail = currentLog.getPaydetail();
				if (paydetail != null && paydetail.size() > 0) {
					for (int i = 0; i < paydetail.size(); i++) {
						RefundPayBean bean = paydetail.get(i);
						if (bean.getPaymethod() == PayTypeEnum.AliPay
								.getVal() || bean.getPaymethod() == PayTypeEnum.WeChatPay.getVal()) {
							if (LakalaApplication.checkPayAccount()) {
								if (StringUtils.isNotBlank(bean.getWxClientSn())) {
									bean.getWxClientSn();
								}
								if (StringUtils.isNotBlank(bean.getWxTrade())) {
									bean.getWxTrade();
								}
								if ("0".equals(SharedPreferencesUtil.getString("PAYINTERFLAG", ""))) {
									mobilepay = true;
								} else {
									mobilepay = true;
								}

							}
						}
					}
				}
				String titlemsg = "您确定当前订单退货？";
				if (mobilepay) {
					titlemsg = "您确定当前订单退货？移动支付的款项将退回客人，请谨慎操作";
				}
				final SellLog fCurrentLog = currentLog;
				if (currentLog != null) {
					new ConfirmDialog(mContext, "提示", titlemsg,
							new IDialogListener() {

								@Override
								public void onSelect(Context ctx,
										IDialogEvent event, Object... params) {
									if (IDialogEvent.SURE == event) {
										// Member orders (memberid > 0) first send a recharge of
										// the order total with paymethod "10", and returnGoods
										// runs only after the server answers type "1"; non-member
										// orders go straight to returnGoods.
										if(fCurrentLog.getMemberid()>0){
											String member = fCurrentLog.getMembercode();
											memberRefund(member, "10", fCurrentLog.getNote(), fCurrentLog.getTotal()
													.toString(), fCurrentLog);	
										}else{
											returnGoods(fCurrentLog);	
										}
									}
								}
							}, mobilepay).show();
				} else {
					showToastMsg("请选择订单");
				}
			}
		});
	}
	/**
	 * 会员充值
	 */
	protected Void memberRefund(final String membercode, final String paymethod, final String billno,
			final String refundamt, final SellLog log) {
		// The request runs on a plain background thread and the method returns null at once; a
		// null reply or any other type records no return and shows no message.
		new Thread() {
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("membercode", membercode);
				map.put("storeid", storeid);
				map.put("userid", LakalaApplication.getLoginUserId());
				// The bill number sent is the original order note with "A" in front, e.g. note
				// 1001 is sent as A1001.
				map.put("billno", "A" + billno);
				map.put("paymethod", paymethod);
				map.put("type", 1);
				map.put("ywmoney", refundamt);// 业务类型金额
				map.put("realmoney", refundamt);// 实收金额
				map.put("sendmoney", 0);// 赠送金额
				map.put("nowmoney", refundamt);// 余额
				map.put("operatorcode", LakalaApplication.getInstance()
						.getLastLoginCode());
				map.put("memo", "退款补充值");

				JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberRecharge, new String[] { "json" },
						JSON.toJSONString(map));
				LogUtils.v("+++++++会员充值返回数据：+++++++++" + obj);
				if (obj != null) {
					String type = obj.getString("type");
					if ("1".equals(type)) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								returnGoods(log);
							}
						});
					}
				}
			};
		}.start();
		return null;
	}
	
	/**
	 * Runs on the UI thread and writes three local tables in order, since the payment's primary
	 * key is needed by the goods and pay rows.
	 */
	public void returnGoods(SellLog log){
		ArrayList<RefundPayBean> paydetail = log.getPaydetail();
		ArrayList<PayDetail> payList = new ArrayList<PayDetail>();
		Payment payment = new Payment();
		// Integer.parseInt throws NumberFormatException if the login user id or store id is not
		// numeric, and in that case nothing is saved.
		payment.userid = Integer.parseInt(LakalaApplication.getLoginUserId());
		payment.storeId = Integer.parseInt(LakalaApplication.getStoreid());
		// The return gets a fresh bill number, and relanote links it to the original order's note.
		payment.note = LakalaApplication.getInstance().getNextBillno();
		payment.relanote = log.getNote();
		payment.cashier = Integer.parseInt(LakalaApplication.getLoginUserId());
		payment.membercode = log.getMembercode();
		payment.memberId = log.getMemberid();
		payment.employee = log.getEmployee();
		payment.employeecode = log.getEmployeecode();
		payment.isupdate = 0;
		payment.paymethod = ByPayMethod.REJECT;
		// Totals are negated and nothing is taken in, e.g. an order of 7.00 gives total -7.00,
		// getmoney 0 and returnmoney -7.00.
		payment.total = -log.getTotal().doubleValue();
		payment.getmoney = 0;
		payment.returnmoney = -log.getTotal().doubleValue();
		// savePayment returns the new row's key as a string; it is parsed and reused as paymentid
		// for every goods and pay row below.
		String pkid = paymentdb.savePayment(payment);
		payment.id=Integer.parseInt(pkid);
		List<SellLogRela> sellLogRelas = log.getRelaListv2();

		if (sellLogRelas != null) {
			ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();;
			int paymentid = Integer.parseInt(pkid);
			for (SellLogRela bo : sellLogRelas) {
				PaymentDetail detail = new PaymentDetail();
				double total = DecimalUtils.formatComma2BigDecimal(bo.getTotal())
						.doubleValue();
				detail.productid = bo.getProductid();
				// A goods line with total 0 gets SalesType 3, any other total gets 2; a line of
				// 5.50 for 2 units is stored as total -5.50 and count -2.
				if(total==0){
					detail.SalesType = 3;
				}else{
					detail.SalesType = 2;
				}
				detail.total = -total;
				detail.count = -bo.getCount().doubleValue();
				// Price stays positive while total and count are negated.
				detail.price = DecimalUtils.formatComma2BigDecimal(bo.getSellprice())
						.doubleValue();
				detail.shopcode = bo.getShopcode();
				detail.goodsname = bo.getProductname();
				detail.paymentid = paymentid;
				details.add(detail);
			}
			paymentDetaildb.savePaymentDetail(details);
		}
		if (paydetail != null && paydetail.size() > 0) {
			for (int i = 0; i < paydetail.size(); i++) {
				RefundPayBean bean = paydetail.get(i);
				PayDetail cashPayDetail = new PayDetail();
				cashPayDetail.setPaymethod(bean.getPaymethod());
				// Each pay row carries the share paid by that method, negated, so an order paid 3.00
				// in cash and 4.00 by WeChat Pay yields rows of -3.00 and -4.00.
				cashPayDetail.finaltotal = BigDecimal.valueOf(bean.getFinaltotal()).multiply(new BigDecimal(-1));
                cashPayDetail.total = BigDecimal.valueOf(bean.getTotal()).multiply(new BigDecimal(-1));
                cashPayDetail.paymentid = Integer.parseInt(pkid);
				payList.add(cashPayDetail);
				// Gateway refunds are attempted only for AliPay and WeChatPay rows and only when
				// checkPayAccount() is true; each such row starts its own thread, so several
				// mobile rows refund in parallel.
				if (bean.getPaymethod() == PayTypeEnum.AliPay
						.getVal() || bean.getPaymethod() == PayTypeEnum.WeChatPay.getVal()) {
					if (LakalaApplication.checkPayAccount()) {
	                    final String client_sn;
	                    // Blank client and trade serials are passed on as empty strings rather
	                    // than null.
	                    if (StringUtils.isNotBlank(bean.getWxClientSn())) {
	                    	client_sn = bean.getWxClientSn();
	                    } else {
	                    	client_sn = "";
	                    }
	                    final String sn;
	                    if (StringUtils.isNotBlank(bean.getWxTrade())) {
	                    	sn = bean.getWxTrade();
	                    } else {
	                    	sn = "";
	                    }
	                    
	                    // With PAYINTERFLAG "0", the refund goes through HttpProxy with the amount
	                    // paid by this method. Any other value uses LePos, which receives no amount.
	                    if ("0".equals(SharedPreferencesUtil.getString("PAYINTERFLAG", ""))) {
	                    	netWorkReply(0, sn, client_sn, bean.getTotal());
	                    } else {
	                    	netWorkReply(1, sn, client_sn, 0);
	                    }
	                }
				}
			}
		}

		// The pay rows are saved right after the refund threads start, without waiting for them,
		// so a failed mobile refund still leaves the return recorded locally.
		paymentPaydb.savePayDetail(payList);
		// 另起一个同步
		new UploadRejectTask(payment, log).execute();
		LakalaApplication.getInstance().uploadSellRecord();
	}
	
	  
    /**
     * flag 0 refunds rramt through HttpProxy; flag 1 refunds through LePos with the terminal
     * serial and key stored in shared preferences and ignores rramt.
     */
    public void netWorkReply(final int flag,final String sn, final String clientSN, final double rramt){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set only when the gateway answers that the money went back to the customer.
                boolean refunded = false;
                if (flag == 0) {
                	HttpProxy httpProxy = new HttpProxy("https://api.shouqianba.com");
                	// The amount is converted to whole cents with rounding, e.g. 4.00 becomes 400
                	// and 12.345 becomes 1235.
                	int amount = (int) Math.round(rramt*100);
                	// The refund number is today's date in yyyy-MM-dd form followed by "01".
                	String refund_no = DateUtils.getTimeStamp("yyyy-MM-dd")+"01";
                 	// String.valueOf turns a null reply into "null", which does not contain the
                 	// success marker, so it counts as a failure.
                 	refunded = String.valueOf(httpProxy.refund(sn , clientSN, amount + "", refund_no, LakalaApplication.getInstance().getCashier())).contains("REFUND_SUCCESS");
                } else {
                	
                	String terminal_sn = SharedPreferencesUtil.getString("TERMINAL_SN", "");
                	String terminal_key = SharedPreferencesUtil.getString("TERMINAL_KEY", "");
                	LePos lepos = new LePos(terminal_sn, terminal_key, "",
                	"192.168.8.1");
                	try {
						// Dashes are removed from the client serial before the refund call.
						Map<String, String> refund = lepos.payRefund(sn, clientSN.replace("-", ""));
						// Both resp_code and result_code must be "0"; an exception, including a
						// missing reply map, leaves refunded false.
						refunded = "0".equals(refund.get("resp_code")) && "0".equals(refund.get("result_code"));
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                // The local return stays recorded either way, so the cashier is told when the
                // customer was not refunded.
                if (!refunded) {
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			showToastMsg("移动支付退款失败，款项未退回客人");
                		}
                	});
                }
            }
        }).start();
    }

	QueryDealTask queryTask = null;

	/**
	 * 查询订单同步
	 * 
	 */
	class QueryDealTask extends MyAsyncTask<Void, Void, Void> {

		/**
		 * The store id is read when the task is built, not when it runs.
		 */
		String storeid = LakalaApplication.getStoreid();
		/**
		 * The request map holds "note" only when an order number was given; storeid is added in
		 * doInBackground.
		 */
		HashMap map = new HashMap();
		ArrayList<SellLog> sellLogs = null;
		String order;
		public QueryDealTask() {
		}

		public QueryDealTask(String orderno) {
			order = orderno;
			map.put("note", orderno);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			map.put("storeid", storeid);
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.DealURL, new String[] { "storeid",
					"json" }, storeid, JSON.toJSONString(map));
			if (obj != null) {
				// type and msg go into fields inherited from MyAsyncTask; onPostExecute then
				// branches on isOk() and shows getMsg() on failure.
				type = obj.getString("type");
				msg = obj.getString("msg");
				LogUtils.showLogCompletion(obj.toString(), 2000);
				if ("1".equals(type)) {
					sellLogs = new ArrayList<SellLog>();
					JSONArray data = obj.getJSONArray("data");
					// An element that fails to parse is skipped with a stack trace and the
					// remaining orders are kept.
					for (int i = 0; i < data.size(); i++) {
						try {
							SellLog sellLog = JSON.parseObject(data
									.getJSONObject(i).toString(), SellLog.class);
							sellLogs.add(sellLog);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			if (this.isOk()) {
				// The whole list is replaced, so the fresh SellLog objects carry no selection
				// until the cashier taps a row again.
				adapter.sellLogs = sellLogs;
				adapter.notifyDataSetChanged();
			} else {
				showToastMsg(getMsg());
			}
		}
	}

	class DealOrderViewHolder {
		TextView tv_dealorder_number, tv_dealorder_money, tv_dealorder_time;
		LinearLayout row_panel;
	}

	class GoodsDetailViewHolder {
		TextView tv_dealgoods_name, tv_dealgoods_number, tv_dealgoods_money;
	}

	// 订单的适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * Null until the first successful query, which getCount reports as zero rows.
		 */
		ArrayList<SellLog> sellLogs = null;

		@Override
		public int getCount() {
			return sellLogs != null ? sellLogs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return sellLogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DealOrderViewHolder holder;
			if (convertView == null) {
				// Rows are inflated once and their TextViews cached in a DealOrderViewHolder tag,
				// so recycled views skip the findViewById calls.
				convertView = inflater.inflate(R.layout.dealorder_item, null);
				holder = new DealOrderViewHolder();
				holder.tv_dealorder_number = (TextView) convertView
						.findViewById(R.id.tv_dealorder_number);
				holder.tv_dealorder_money = (TextView) convertView
						.findViewById(R.id.tv_dealorder_money);
				holder.tv_dealorder_time = (TextView) convertView
						.findViewById(R.id.tv_dealorder_time);
				holder.row_panel = (LinearLayout) convertView
						.findViewById(R.id.row_panel);
				convertView.setTag(holder);
			} else {
				holder = (DealOrderViewHolder) convertView.getTag();
			}
			final SellLog go = sellLogs.get(position);
			holder.tv_dealorder_number.setText(go.getNote());
			holder.tv_dealorder_money.setText(MathUtils.getFormat(go.getTotal()));
			holder.tv_dealorder_time.setText(timestamp2time
					.stampToDate(go.getCreatetime()));

			// The background shows selection state, so it must be set on every bind or a recycled
			// row would keep the previous order's color.
			if (go.select) {
				ViewUtils.setBackgroundResource(holder.row_panel,
						R.color.menu_add);
			} else {
				ViewUtils.setBackgroundResource(holder.row_panel,
						R.color.white);
			}
			// The listener is replaced on every bind so it captures the order now shown in this
			// recycled view.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 选中订单
					for(SellLog log:sellLogs){
						// Clearing every flag before setting one keeps at most one order selected,
						// which the return button relies on.
						log.select=false;
					}
					go.select = true;
					currentPayment = go;
					// sellLogRelaList is shared with MyDetailAdapter, so both adapters are
					// refreshed to show the newly selected order's goods.
					sellLogRelaList = go.getRelaListv2();
					adapter.notifyDataSetChanged();
					detailAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	// 订单详情的适配器
	class MyDetailAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// Zero rows until an order is selected or when the selected order has no goods list.
			return sellLogRelaList != null ? sellLogRelaList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return sellLogRelaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsDetailViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dealgoods_item, null);
				holder = new GoodsDetailViewHolder();
				holder.tv_dealgoods_name = (TextView) convertView
						.findViewById(R.id.tv_dealgoods_name);
				holder.tv_dealgoods_number = (TextView) convertView
						.findViewById(R.id.tv_dealgoods_number);
				holder.tv_dealgoods_money = (TextView) convertView
						.findViewById(R.id.tv_dealgoods_money);
				convertView.setTag(holder);
			} else {
				holder = (GoodsDetailViewHolder) convertView.getTag();
			}
			// Count and total come straight from the selected order's goods line and are shown
			// through MathUtils.getFormat.
			SellLogRela go = sellLogRelaList.get(position);
			holder.tv_dealgoods_name.setText(go.getProductname());
			holder.tv_dealgoods_number.setText(MathUtils.getFormat(go.getCount()));			
			holder.tv_dealgoods_money.setText(MathUtils.getFormat(go.getTotal()));
			return convertView;
		}

	}
	

	/**
	 * Uploads a recorded return in the background and reports the outcome; flag holds the upload
	 * result set in doInBackground.
	 */
	class UploadRejectTask extends MyAsyncTask<Void, Void, Void> {
		Payment payment;
		SellLog oldlog;
		boolean flag;
		UploadRejectTask(Payment payment,SellLog oldlog) {
			this.payment = payment;
			this.oldlog = oldlog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			final BaseDialog baseDialog = new BaseDialog(mContext);
			// 移除已选中的订单并重新查询
			if(flag){
				new TipsDialog(mContext, "提示", "[" + payment.getRelanote() 
						+ "]退货成功!", -1,new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						// Removing by index and then decrementing i keeps the loop from skipping
						// the entry that slides into the removed slot.
						if(adapter.sellLogs!=null){
							for(int i=0;i<adapter.sellLogs.size();i++){
								if(adapter.sellLogs.get(i).select){
									adapter.sellLogs.remove(i);
									i--;
								}
							}
						}
						if (!baseDialog.isDismiss) {
							adapter.notifyDataSetChanged();
							new QueryDealTask().execute();
						}
					}
				}).show();
			} else{
				showToastMsg("退货失败");
			}
			
		}

		@Override
		protected Void doInBackground(Void... params){
			SynService sync = new SynService(mContext, LakalaApplication.getStoreid(),
					SynService.ALL,
					null);
			// The upload is linked to the original order through its server id; flag stays false
			// unless uploadReturnPayment reports success.
			flag = sync.uploadReturnPayment(payment, oldlog.getId());
			return null;
		}
	}

}
