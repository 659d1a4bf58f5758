/*
 * Builds a stock purchase order from a store's goods and uploads it. A grid shows goods chosen by
 * category button, search text or barcode scan, and tapping one adds it to the order list or
 * raises its quantity there. Each category change first shows up to 50 items read at once, then
 * swaps in the full list from a worker thread; goodsLoad makes sure only the newest result lands.
 * The order list, its footer total and the upload all price each line the same way from pricetype.
 * initParams must run before the views bind, because adapters and queries read storeid and
 * pricetype.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.Category;
import com.telrevia.bean.Goods;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.db.CategoryDB;
import com.telrevia.db.GoodsDB;
import com.telrevia.db.SystemDB;
import com.telrevia.dialog.AddGoodsNumberDialog;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AddGoodsActivity extends BaseActivity {

	private Button btn_addgoods_record, btn_addgoods_scan, btn_addgoods,
			btn_addgoods_num, btn_addgoods_del,btn_addgoods_allgoods;
	/**
	 * Order lines, one per distinct goods; the right-hand list shows them.
	 */
	private ListView lv_business_order;// 订单
	/**
	 * Goods grid; it shows the goods field through goodsAdapter.
	 */
	private GridView gv_goods_details;// 商品信息
	private TextView tv_total;// 合计价格
	private EditText et_addgoods_search;
	private GoodsAdapter goodsAdapter;
	private BillGoodsAdapter billAdapter;
	private Context mContext;
	private LinearLayout category_contanier, btn_addgoods_cancel;
	private ArrayList<Category> categories;
	public LayoutInflater layoutInflater;
	CategoryDB categoryDB;
	GoodsDB goodsdb;
	private CategoryViewHolder currentViewHodler;
	SystemDB systemdb;
	/**
	 * Last value computed by calcuteTotal, already rounded to two decimals.
	 */
	double total;// 合计总价
	String userid;
	String storeid;
	/**
	 * Read from preferences with default empty; the code handles "1" (distribution price unless
	 * its text is blank, else import price) and "0" (import price).
	 */
	String pricetype;
	/**
	 * Current order. The selection paths clear isSelect on every line before setting one, so at
	 * most one line is selected after them.
	 */
	public ArrayList<BillOrder> billOrders = new ArrayList<BillOrder>();
	/**
	 * Scratch reference reused by the search loop in selectGoods.
	 */
	BillOrder bb;// 已存在的订单
	/**
	 * Upload rows with keys productid, sl and price; rebuilt on each submit and cleared after a
	 * successful upload.
	 */
	public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Thread goodsth = null;
	/**
	 * Bumped on each load and on each search, so any older pending result no longer matches.
	 */
	private int goodsLoad;// 最近一次加载的序号
	/**
	 * Message code used by loadGoold's workers and checked in mHandler.
	 */
	public final static int DATASUCESS = 3;
	
	/**
	 * Loads the goods of one category on a worker thread. A null or empty category loads every
	 * goods item of the store. Any earlier worker is interrupted first, and only the list of the
	 * latest request (numbered by goodsLoad) updates the grid.
	 */
	public void loadGoold(final String category){
		if(goodsth!=null){
			// Interrupting does not stop a running query by itself; the goodsLoad check in
			// mHandler is what drops a late result.
			goodsth.interrupt();
		}
		// Pre-increment gives this request a number. Example: loads 1 and 2 start, load 1 finishes
		// last; its message carries arg1 1 while goodsLoad is 2, so it is ignored.
		final int load = ++goodsLoad;
		String cateid;
		if(category==null){
			cateid="";
	    }else{
	    	cateid=category;
	    }
	    // Null and empty both take this store-wide branch.
	    if (cateid.length()==0)
	    {
	    	
		    // The worker posts the list it read with DATASUCESS, so the goods field and the
		    // adapter change on the main thread. Exceptions are dropped, which leaves the
		    // grid showing what it had before.
		    goodsth=	 new Thread(new Runnable(){
				@Override
				public void run() {
					
					try {
						mHandler.obtainMessage(DATASUCESS, load, 0, goodsdb.getAllGoods(storeid, 2)).sendToTarget();
					} catch (Exception e) {
					}
				}
		    	   
		       });
	    }
	    else
	    {
			goodsth=  new Thread(new Runnable(){
																
				@Override
				public void run() {
					
					try {
						// category equals cateid here, since this branch runs only for a non-empty
						// value.
						mHandler.obtainMessage(DATASUCESS, load, 0, goodsdb.getAllGoods(storeid,category, 2)).sendToTarget();
					} catch (Exception e) {
					}
				}
		    	   
		       });
			
	    }
		
		goodsth.start();
		
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. A list from an earlier load than the latest one is dropped.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATASUCESS:// 加载数据成功
				// arg1 holds the load number set in loadGoold.
				if (msg.arg1 == goodsLoad) {
					goods = (ArrayList<Goods>) msg.obj;
					goodsAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//定义全屏参数
		setContentView(R.layout.addgoodsactivity);
		this.mContext = this;
		layoutInflater = this.getLayoutInflater();
		initParams();
		initView();
		initEvents();
		// Shows up to 50 goods right away, then loadGoold("") replaces them with the full list
		// once the worker finishes.
		if(isFirst){
			fillContent();
			loadGoold("");
			isFirst=false;
		}
		
	}
	boolean isFirst=true;
	ArrayList<Goods> goods=null;
	/**
	 * Fills the grid with a quick first page and builds the category buttons. It runs on the main
	 * thread and needs initParams and initView done first.
	 */
	private void fillContent() {
		 goods = goodsdb.getAllGoodsLimit(storeid,50, 2);
		 goodsAdapter.notifyDataSetChanged();
		categories = categoryDB.getAllCategory(storeid);
		renderCategory();
		
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds one button per category. A click resets the previous highlight, shows 50 items at
	 * once, starts a full load and highlights itself; a category with id -1 stands for all goods.
	 */
	private void renderCategory() {
		category_contanier.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			final Category category = categories.get(i);
			View view = layoutInflater.inflate(R.layout.business_category_item,
					null);
			final CategoryViewHolder holder = new CategoryViewHolder(view);
			holder.btn_category_item.setText(category.name);
			holder.btn_category_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 处理上次选中控件
					if (currentViewHodler != null) {
						// Previously highlighted button, at first the all-goods button wrapped in
						// initView.
						currentViewHodler.btn_category_item
								.setBackgroundDrawable(getResources()
										.getDrawable(R.color.cddd));
					}
					// 获取该类别的物品列表
					if (category.id == -1) {// 所有
						goods = goodsdb.getAllGoodsLimit(storeid,50, 2);
						goodsAdapter.notifyDataSetChanged();
                    loadGoold("");
					} else {// 单项类别
						// The 50-item page fills the grid until the full load for this category
						// arrives.
						goods = goodsdb.getAllGoodsLimit(storeid,
								category.id + "", 50, 2);
						goodsAdapter.notifyDataSetChanged();
						loadGoold(category.id + "");
					}
					// 设置该类别颜色为点击后的颜色
					currentViewHodler = holder;
					currentViewHodler.btn_category_item.setBackgroundDrawable(
							getResources().getDrawable(R.color.orange));
				}
			});
			category_contanier.addView(view);
		}
	}

	/**
	 * Opens the three databases and reads the store, user and price type that every query, price
	 * choice and upload below depends on.
	 */
	private void initParams() {
		systemdb=new SystemDB(mContext);
		categoryDB = new CategoryDB(mContext);
		goodsdb=new GoodsDB(mContext);
		  addDataBase(systemdb,categoryDB,goodsdb);
		storeid = systemdb.getSysParams_key("LOGIN_USER_STOREID");
		userid = SharedPreferencesUtil.getString(
				"LAST_LOGIN_USERID", "");
		pricetype = SharedPreferencesUtil.getString(
				"PRICETYPE", "");
	}

	private void initView() {
		tv_total = (TextView)findViewById(R.id.tv_total);
		category_contanier = (LinearLayout) findViewById(R.id.category_container);
		btn_addgoods_cancel = (LinearLayout) findViewById(R.id.btn_addgoods_cancel);
		btn_addgoods_record = (Button) findViewById(R.id.btn_addgoods_record);
		btn_addgoods_scan = (Button) findViewById(R.id.btn_addgoods_scan);
		btn_addgoods = (Button) findViewById(R.id.btn_addgoods);
		gv_goods_details = (GridView) findViewById(R.id.gv_goods_details);
		lv_business_order = (ListView) findViewById(R.id.lv_business_order);
		btn_addgoods_num = (Button) findViewById(R.id.btn_addgoods_num);
		btn_addgoods_del = (Button) findViewById(R.id.btn_addgoods_del);
		et_addgoods_search = (EditText) findViewById(R.id.et_addgoods_search);
		goodsAdapter = new GoodsAdapter();
		gv_goods_details.setAdapter(goodsAdapter);
		billAdapter = new BillGoodsAdapter();
		lv_business_order.setAdapter(billAdapter);
		// Wraps the all-goods button so the first category click resets its color like any other.
		currentViewHodler = new CategoryViewHolder();
		currentViewHodler.btn_category_item = btn_addgoods_allgoods = (Button) findViewById(R.id.btn_addgoods_allgoods);
	}

	private void initEvents() {
		btn_addgoods_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddGoodsActivity.this.finish();
			}
		});
		// 进货记录
		btn_addgoods_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AddGoodsRecordsActivity.class);
				startActivity(intent);
			}
		});
		// 二维码扫描
		btn_addgoods_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intent, 0);
				
			}
		});
		// 进货
		btn_addgoods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one upload row per order line: goods id, quantity and the unit price
				// chosen by pricetype.
				if (billOrders != null && billOrders.size() > 0) {
					list.clear();
					for (int i = 0; i < billOrders.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("productid",
								billOrders.get(i).goods.getId() + "");
						map.put("sl", billOrders.get(i).num + "");
						// Same price rule as the grid, the order rows and reTotal, so the upload
						// matches what was shown.
						if (pricetype.equals("1")) {
							if (StringUtils.isBlank(billOrders.get(i).goods
									.getDistribprice() + "")) {
								map.put("price",
										billOrders.get(i).goods
												.getImportprice() + "");
							} else {
								map.put("price",
										billOrders.get(i).goods
												.getDistribprice() + "");
							}
						} else if (pricetype.equals("0")) {
							map.put("price", billOrders.get(i).goods
									.getImportprice() + "");
						}
						list.add(map);
					}
					// Passes the shared list itself; onPostExecute clears it on success.
					new UploadAddGoodsTask(storeid, userid, list)
							.execute(new Void[] {});
				} else {
					showToastMsg("进货订单为空");
				}
			}
		});
		//  全部商品
		btn_addgoods_allgoods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 处理上次选中控件
				if (currentViewHodler != null) {
					currentViewHodler.btn_category_item
							.setBackgroundDrawable(getResources()
									.getDrawable(R.color.cddd));
				}
				// 获取该类别的物品列表

					goods = goodsdb.getAllGoodsLimit(storeid,50, 2);
					goodsAdapter.notifyDataSetChanged();
				loadGoold("");
				
				// 设置该类别颜色为点击后的颜色
				currentViewHodler=new CategoryViewHolder();
				currentViewHodler.btn_category_item=btn_addgoods_allgoods;
				currentViewHodler.btn_category_item.setBackgroundDrawable(
						getResources().getDrawable(R.color.orange));
			}

		});
		
		et_addgoods_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable ed) {
				String info = ed.toString();
				// Blank text sends no query and leaves the grid as it is. Each keystroke cancels
				// the pending query and schedules a new one 700 ms later, so only text that rests
				// 700 ms is searched; typing "ab" within 300 ms gives one query for "ab".
				if(StringUtils.isNotBlank(info)){
					handler.removeMessages(QUERY_GOOGS);
					Message msg = handler.obtainMessage(QUERY_GOOGS, info);
					handler.sendMessageDelayed(msg, 700);
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner returns its text in the "result" extra. The first matching goods goes into
		// the order; the grid list itself is not replaced, because the local goods hides the
		// field.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if (StringUtils.isNotBlank(scanResult)) {
				ArrayList<Goods> goods = goodsdb.queryLikeGoods(storeid, scanResult, 2);
				if(goods!=null&&!goods.isEmpty()){
					goodsAdapter.notifyDataSetChanged();
					goodsAdapter.selectGoods(goods.get(0));
				}
			}
		}

	}

	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The goods list is null until fillContent runs, so the grid shows nothing instead of
			// failing.
			return (goods != null) ? goods.size() : 0;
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
			GoodsViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.addgoods_item, null);
				holder = new GoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			final Goods item = goods.get(position);
			holder.tv_goodsname.setText(item.name);
			holder.tv_goodscode.setText(item.code);
			// Label and price follow the same pricetype rule as the order rows.
			if (pricetype.equals("1")) {
				if (StringUtils.isBlank(item.distribprice + "")) {
					holder.tv_distribu.setText("进价");
					holder.tv_goodsprice.setText("￥" + item.importprice
							+ item.getValuationDes());
				} else {
					holder.tv_distribu.setText("配送");
					holder.tv_goodsprice.setText("￥" + item.distribprice
							+ item.getValuationDes());
				}
			} else if (pricetype.equals("0")) {
				holder.tv_distribu.setText("进价");
				holder.tv_goodsprice.setText("￥" + item.importprice
						+ item.getValuationDes());
			}
			// A new listener on each bind, because recycled views would otherwise keep an earlier
			// row's item.
			holder.ll_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGoods(item);// 点击选择订单
				}
			});
			return convertView;
		}

		// 点击选择订单
		public void selectGoods(Goods goods) {
			if (goods != null) {
				for (BillOrder b : billOrders) {
					b.isSelect = false;
				}
				BillOrder bo = null;
				int goodsindex = -1;//已存在的商品索引
				for (int index = 0; index < billOrders.size(); index++) {
					// 判断goods是否存在
					bb = billOrders.get(index);
					if (bb.goods.id == goods.id
							&& bb.goods.code.equals(goods.code)) {
						goodsindex = index;
						bb.num = bb.num + 1;
						bo = bb;
						break;
					}
				}
				if (bo == null) {// 购物车还没有该商品
					bo = new BillOrder(goods);
					billOrders.add(bo);
				}
				bo.reCalcuate();
				bo.isSelect = true;

				billAdapter.notifyDataSetChanged();
               //订单滚动到指定条目
				if(goodsindex>=0){
					lv_business_order.setSelection(goodsindex);
				}else{
					// A new line is last, so the list is asked to scroll to the end.
					lv_business_order.setSelection((billOrders.size()));
				}
				calcuteTotal();
			}
		}

		// 点击选择订单
		public void selectGoods(BillOrder billOrder) {
			if (billOrder != null) {
				for (BillOrder b : billOrders) {
					b.isSelect = false;
				}
				billOrders.add(billOrder);
				billOrder.isSelect = true;
				billAdapter.notifyDataSetChanged();

				lv_business_order.setSelection((billOrders.size()));

			}

		}
	}

	class CategoryViewHolder {
		Button btn_category_item;

		CategoryViewHolder() {
			
		}
		
		CategoryViewHolder(View view) {
			btn_category_item = (Button) view
					.findViewById(R.id.btn_category_item);
		}
	}

	class GoodsViewHolder {
		TextView tv_goodsname, tv_goodscode, tv_goodsprice, tv_distribu;
		LinearLayout ll_container;

		GoodsViewHolder(View view) {
			//商品名称
			this.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
			//商品编号
			this.tv_goodscode = (TextView) view.findViewById(R.id.tv_goodscode);
			//商品价格
			this.tv_goodsprice = (TextView) view
					.findViewById(R.id.tv_goodsprice);
			//价格类型（进价/配送）
			this.tv_distribu = (TextView) view.findViewById(R.id.tv_distribu);
			//容器项
			this.ll_container = (LinearLayout) view
					.findViewById(R.id.ll_container);
		}
	}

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
			BillGoodsViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.addgoods_bill_item, null);
				holder = new BillGoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BillGoodsViewHolder) convertView.getTag();
			}
			final BillOrder bill = billOrders.get(position);
			// Rows are numbered from 1.
			holder.tv_order_number.setText((position + 1) + ".");
			holder.tv_order_goodsname.setText(bill.goods.name);
			holder.etAmount.setText(bill.num + "");
			if (pricetype.equals("1")) {
				if (StringUtils.isBlank(bill.goods.distribprice + "")) {
					holder.tv_business_goodsprice.setText(MathUtils
							.getFormat2(bill.goods.importprice));
					// Row total is the unrounded product; for example 2.5 × 3 shows 7.5. The
					// footer instead uses reTotal's rounding.
					holder.tv_business_totalsprice.setText(bill.goods.importprice * bill.num
							+ "");
				} else {
					holder.tv_business_goodsprice.setText(MathUtils
							.getFormat2(bill.goods.distribprice));
					holder.tv_business_totalsprice.setText(bill.goods.distribprice * bill.num
							+ "");
				}
			} else if (pricetype.equals("0")) {
				holder.tv_business_goodsprice.setText(MathUtils
						.getFormat2(bill.goods.importprice));
				holder.tv_business_totalsprice.setText(bill.goods.importprice * bill.num
						+ "");
			}
			// 点击选中订单
			holder.detail_panel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (BillOrder b : billOrders) {
						b.isSelect = false;
					}
					bill.isSelect = true;

					billAdapter.notifyDataSetChanged();
				}
			});
			// The shared delete and quantity buttons are bound to the bill of whichever selected
			// row was bound last, so they act on the selected line.
			if (bill.isSelect) {
				holder.detail_panel.setBackgroundResource(R.color.dark_green);
				btn_addgoods_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						billOrders.remove(bill);
						billAdapter.notifyDataSetChanged();
						calcuteTotal();
					}
				});
				btn_addgoods_num.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog edits this bill; only a SURE event recomputes the line,
						// refreshes the list and updates the footer.
						new AddGoodsNumberDialog(mContext, bill, 1,new IDialogListener(){

							@Override
							public void onSelect(Context ctx, IDialogEvent event, Object... params) {
								if(IDialogEvent.SURE==event){
									bill.reCalcuate();
									billAdapter.notifyDataSetChanged();
									calcuteTotal();
								}
								
							}}).show();
					}
				});

			} else {
				holder.detail_panel.setBackgroundResource(R.color.transparent);
			}
			return convertView;
		}

	}

	public void calcuteTotal() {
		total = reTotal();
		tv_total.setText(total + "");
	}

	/**
	 * Sums each line's price times quantity, each converted by getSaleSetBigDecimal, then rounds
	 * the sum half-up to two decimals. Example: converted line totals 3.335 and 1 give 4.335,
	 * which rounds to 4.34.
	 */
	private double reTotal() {
		BigDecimal decimal = new BigDecimal(0);
		if (billOrders != null) {
			for (int i = 0; i < billOrders.size(); i++) {
				BillOrder order = billOrders.get(i);

				BigDecimal decimal_order_totalprice = null;

				if (pricetype.equals("1")) {// 配送价
					// The blank test here reads the line's own distribprice, while the amount uses
					// the goods' prices.
					if (StringUtils.isBlank(billOrders.get(i).distribprice
							+ "")) {
						decimal_order_totalprice = LakalaApplication
								.getSaleSetBigDecimal(order.goods.importprice
										* order.num);
					} else {
						decimal_order_totalprice = LakalaApplication
								.getSaleSetBigDecimal(order.goods.distribprice
										* order.num);
					}
				} else if (pricetype.equals("0")) {// 进价
					decimal_order_totalprice = LakalaApplication
							.getSaleSetBigDecimal(order.goods.importprice
									* order.num);
				}
				decimal = decimal.add(decimal_order_totalprice);
			}
			return decimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		} else {
			// A null order list gives a total of 0.
			return 0;
		}
	}

	class BillGoodsViewHolder {
		TextView tv_order_number, tv_order_goodsname, tv_business_goodsprice,
				tv_business_totalsprice;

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
			etAmount = (EditText) view.findViewById(R.id.etAmount);
			detail_panel = (LinearLayout) view.findViewById(R.id.detail_panel);
		}
	}

	/**
	 * Posts the order on a background thread with a loading dialog shown. It reads type and msg
	 * from the JSON reply, and on success clears the order and resets the total.
	 */
	class UploadAddGoodsTask extends MyAsyncTask<Void, Void, Void> {
		String storeid;
		String operid;
		ArrayList<HashMap<String, String>> data;

		public UploadAddGoodsTask(String storeid, String operid,
				ArrayList<HashMap<String, String>> data) {
			super();
			this.storeid = storeid;
			this.operid = operid;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.UploadAddGoods,
					new String[] { "storeid", "operid", "data" }, storeid,
					userid, JSON.toJSONString(data));
			// Without a reply, type and msg keep their initial values, and isOk decides the
			// outcome from them.
			if (obj != null) {
				this.type = obj.getString("type");
				this.msg = obj.getString("msg");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			if (isOk()) {
				billOrders.clear();
				list.clear();
				billAdapter.notifyDataSetChanged();
				calcuteTotal();
				showToastMsg("进货申请提交成功");
			} else {
				showToastMsg(getMsg());
			}
		}
	}

	/**
	 * Once a REFR_TIME_CMD message is sent, the handler re-posts it every 10 seconds and does
	 * nothing else with it.
	 */
	public final int REFR_TIME_PERIOD = 1000 * 10;
	public final int REFR_TIME_CMD = 15;
	public final int QUERY_GOOGS=11;
	/**
	 * Created on the main thread, so searches run there and may update the grid directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == REFR_TIME_CMD) {
				handler.sendEmptyMessageDelayed(msg.what, REFR_TIME_PERIOD);
			
			}else if(msg.what==QUERY_GOOGS){
				String info =(String) msg.obj;
				if(StringUtils.isNotBlank(info)){
					// Queries with mode 2, as the grid and the scan do. The result replaces the
					// whole grid list.
					ArrayList<Goods>  goods=goodsdb.queryLikeGoods(storeid, info, 2);
					goodsLoad++;// a load still running no longer replaces the search result
					AddGoodsActivity.this.goods=goods;
					goodsAdapter.notifyDataSetChanged();
				}
				
				
			}

		}
	};

}
