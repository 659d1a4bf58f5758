/*
 * Screen that looks up store stock and lists the goods the server returns, either by a typed goods
 * string or by category names that the local category database turns into ids. A search starts a
 * QueryStock task. The task posts the store id and the query on a background thread, builds
 * GoodsStock beans and, on success, appends them to the shared goodsStocks list that StockAdapter
 * draws. Scanning only fills the query field. When the saved machine type is "4", a worker thread
 * powers the scan head through GPIO 8, polls its input stream and passes the text to the
 * main-thread handler. Otherwise a camera capture activity returns the text through
 * onActivityResult.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.Category;
import com.telrevia.bean.GoodsStock;
import com.telrevia.db.CategoryDB;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.renrario.obm.Connect;
import com.renrario.obm.OBM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 查询商品库存，刷品展示
 * 
 */
public class StockActivity extends BaseActivity{

	private RadioButton rbButtonCate;
	private RadioButton rbButtonDish;
	private LinearLayout btn_stock_back;
	private ImageButton ib_stock_scan;
	private EditText et_stock_query;
	private Button btn_stock_search;
	private ListView lv_stock_goods;
	
	private StockAdapter adapter;
    private LayoutInflater inflater;
    //需要查询的商品库存
    ArrayList<GoodsStock>  goodsStocks = new ArrayList<GoodsStock>();
	private Context mContext;
	CategoryDB categorydb;
	private String storeid;
	
	/**
	 * Last scanned text. The scan thread writes it before sendEmptyMessage and the handler reads
	 * it; it is "" when nothing was read.
	 */
	private String code = "";
	/**
	 * Machine type read from shared preferences in initParams, "" when unset. Only the value "4"
	 * turns on the GPIO scan head paths in this class.
	 */
	private String  Mach_Type;

	/*--------------- 扫描 -------------------*/
	private Ringtone r;
	/**
	 * Receive buffer for the scan head. readscanpdata zeroes it before each scan and read() fills
	 * it from obm.is.
	 */
	byte[] responseData = new byte[1025];
	private OBM obm;
	private Connect connect;
	/**
	 * True while no hardware scan is running. scan() clears it before reading, and readscanpdata
	 * sets it back afterwards.
	 */
	private boolean isScan = true;
	/**
	 * Number of 150 ms polls read() makes, so a scan waits at most 25 × 150 = 3750 ms for data.
	 */
	private int count = 25;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
		setContentView(R.layout.stock_query);
		mContext = this;
		storeid = LakalaApplication.getStoreid();
		inflater = this.getLayoutInflater();
        adapter = new StockAdapter();

		// initParams runs first so Mach_Type is set before initPrint tests it. initView runs
		// before initData so the views exist when the listeners are attached.
		initParams();
		initView();
		initData();
		initPrint();
	}

	/**机型为4时初始化扫描头*/
	private void initPrint(){
		if("4".equals(Mach_Type)){
			obm=new OBM();
			connect=new Connect();
			// Tone built from the app's raw print resource. The handler plays it after a scan that
			// returned text.
			Uri notification = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.print);
			r = RingtoneManager.getRingtone(this, notification);
			OBM.nativeSetGPIO(8, 0);//关闭扫描头电源
		}
	}

	private void initView() {
		rbButtonCate = (RadioButton) findViewById(R.id.rbButtonCate);
		rbButtonDish = (RadioButton) findViewById(R.id.rbButtonDish);
		btn_stock_back = (LinearLayout) findViewById(R.id.btn_stock_back);
		//查询页扫描
		ib_stock_scan = (ImageButton) findViewById(R.id.ib_stock_scan);
		
		et_stock_query = (EditText) findViewById(R.id.et_stock_query);
		//查询字符串开始
		btn_stock_search = (Button) findViewById(R.id.btn_stock_search);
		lv_stock_goods = (ListView) findViewById(R.id.lv_stock_goods);
		lv_stock_goods.setAdapter(adapter);
		
	}
	
	private void initData() {
		rbButtonCate.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				rbButtonCate.setChecked(true);
				rbButtonDish.setChecked(false);
				 // Switching mode also clears the current result list through etQuerySetHint.
				 etQuerySetHint(getString(R.string.queryHintCate));
			}
		});
		rbButtonDish.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				rbButtonCate.setChecked(false);
				rbButtonDish.setChecked(true);
				etQuerySetHint(getString(R.string.queryHintDish));
			}
		});

		btn_stock_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ib_stock_scan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("4".equals(Mach_Type)){//机型为4时使用扫描头
					// The button stays disabled until the handler enables it again after the scan
					// thread has finished reading.
					ib_stock_scan.setEnabled(false);
					scan();
				}else{
					Intent intent = new Intent(mContext, CaptureActivity.class);
					// Request code 0. onActivityResult does not check it and takes the "result"
					// extra from any RESULT_OK.
					startActivityForResult(intent, 0);
				}
			}
		});
		
		btn_stock_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String query_text = et_stock_query.getText().toString().trim();
				if(StringUtils.isBlank(query_text)){
					 showToastMsg(getString(R.string.queryStockTips));
				}else if(rbButtonDish.isChecked()){
					//对菜品的查询
					 goodsStocks.clear();//清空集合
					 new QueryStock(query_text).execute();//给服务端发送菜品字符串进行查询
				}else if(rbButtonCate.isChecked() ){
					// In category mode the typed text is matched against the local CategoryDB, and
					// the matching ids are sent instead of the text.
					ArrayList<Category> categorys =categorydb.getCategoryBean(query_text);
					if(categorys.size()>0){
						 goodsStocks.clear();//清空集合
						 String ids = getCategoryId(categorys);
						 // getCategoryId ends every id with a comma. Ids 3 and 7 give "3,7,",
						 // which becomes "3,7" here and "(3,7)" below. The size check above means
						 // this never runs on an empty string.
						 ids =ids.substring(0, ids.length()-1) ;
						 ids ="(" + ids +")";
						 new QueryStock(ids).execute();//给服务端发送分类id进行查询
					}else{
						showToastMsg(getString(R.string.categoryNameTips));
					}
				}
			
			}
		});
		
		
	}
	
	/**
	 * 处理二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only fills the query field with the returned text; the user still has to press
			// search.
			String scanResult = data.getExtras().getString("result");
			et_stock_query.setText(scanResult);
		}
	}
	
	/**
	 * 获取本地缓存的Shap数据
	 */
	private void initParams(){
		Mach_Type = SharedPreferencesUtil.getString("MACH_TYPE", "");
		categorydb = new CategoryDB(mContext);
	    addDataBase(categorydb);
	}
	

	/**
	 * 暂停时关闭电源 
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if("4".equals(Mach_Type)){
			// Pin 8 powers the scan head, per the comment in readscanpdata. Pin 9 is raised in
			// onResume and lowered here and in onDestroy.
			OBM.nativeSetGPIO(8, 0);
			OBM.nativeSetGPIO(9, 0);
		}
	}
	
	/**
	 * 恢复时开启电源 
	 */
	@Override
	protected void onResume() {
		super.onResume();		
		if("4".equals(Mach_Type)){
			OBM.nativeSetGPIO(9, 1);
			// Scan head power stays off here; readscanpdata switches it on only for the length of
			// one read.
			OBM.nativeSetGPIO(8, 0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		if("4".equals(Mach_Type)){
			connect.stop();			
			OBM.nativeSetGPIO(8, 0);
			OBM.nativeSetGPIO(9, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if(!"4".equals(Mach_Type)){//只有机型为4时有扫描头
			return super.onKeyDown(keyCode, event);
		}
		switch(event.getKeyCode()){
		// Key codes 223 and 224 both start a hardware scan. The event is still passed to the
		// superclass afterwards.
		case 223:
			ib_stock_scan.setEnabled(false);
			scan();
			break;
		case 224:
			ib_stock_scan.setEnabled(false);
			scan();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void scan(){
		new Thread(){
			public void run(){
				// A thread that finds a scan already running exits without reading, so a burst of
				// key presses starts at most one read at a time.
				if(isScan){
					isScan=false;
					readscanpdata();
				}
			}
		}.start();
	}
	private void readscanpdata(){
		String mcode="";
		int readcount;
		// Zeroing the buffer and flushing the port first keeps bytes left from an earlier scan
		// from being taken as this code.
		Arrays.fill(responseData, (byte)0);
		FlushUartBuffer();
		OBM.nativeSetGPIO(8, 1);//打开扫描头电源
        readcount = read();
        if (readcount > 0)
        {
        // Only the bytes actually read are decoded, using the platform default charset. On a
        // timeout code becomes "", and the handler then only enables the button again.
        mcode = new String(responseData,0,readcount);
        }
        code = mcode;
        // The handler runs on the main thread, where the button and the text field may be changed.
        handler.sendEmptyMessage(0);
        isScan = true;
        OBM.nativeSetGPIO(8, 0);//关闭扫描头电源
	}
	
	private void FlushUartBuffer()
	{
		byte[] buffer_tmp = new byte[1024];
		try {
			// One read of up to 1024 bytes drops whatever is pending on the port. An IOException
			// is only printed.
			obm.is.read(buffer_tmp);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	private int read()
	{
		int nDataCount = 0;
		int i=0;
		try
		{
			// 最多轮询count次，等待串口有数据
			for (; i < count; i++) {
				Thread.sleep(150);
				// Polling available() with sleeps lets the thread wait for the scanner without
				// blocking in read.
				nDataCount = obm.is.available();
				if (nDataCount > 0)
					break;
			}
			// After the wait, one read takes up to the buffer size. The method returns the count
			// that read delivered, 0 on timeout, or the last value of nDataCount if an exception
			// was thrown.
			if(nDataCount>0){
				nDataCount = obm.is.read(responseData);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return nDataCount;
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there even though the message comes from
	 * the scan thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			ib_stock_scan.setEnabled(true);
			if(!TextUtils.isEmpty(code)){
				// Stopping the tone first lets it start again when scans come quickly one after
				// another.
				if (r.isPlaying()) {
					r.stop();
				}
				r.play();
				et_stock_query.setText(code);
				isScan = true;
			}
		};
	};
	
	private void etQuerySetHint(String msg){
		if(StringUtils.isNotBlank(msg)){
			et_stock_query.setHint(msg);
			//清空商品集合
			goodsStocks.clear();
			// Refreshes the list so rows from the previous mode disappear at once.
			adapter.notifyDataSetChanged();
		}
	}
	
	
	class StockAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 rather than failing if the list reference is null.
			return (goodsStocks !=null) ? goodsStocks.size():0;
		}

		@Override
		public Object getItem(int position) {
			return goodsStocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Each row is inflated once and reused. The ViewHolder kept in the tag saves
				// repeated findViewById calls on recycled rows.
				convertView = inflater.inflate(R.layout.query_stock_item, null);
				holder = new ViewHolder();
				//初始化组件
				holder.tv_stockitem_number = (TextView) convertView.findViewById(R.id.tv_stockitem_number);
				holder.tv_stockitem_name = (TextView) convertView.findViewById(R.id.tv_stockitem_name);
				holder.tv_stockitem_format = (TextView) convertView.findViewById(R.id.tv_stockitem_format);
				holder.tv_stockitem_unit = (TextView) convertView.findViewById(R.id.tv_stockitem_unit);
				holder.tv_stockitem_stock = (TextView) convertView.findViewById(R.id.tv_stockitem_stock);
				
				
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			GoodsStock go = goodsStocks.get(position);
			// Row numbers start at 1: position 0 shows "1".
			holder.tv_stockitem_number.setText("" + (position+1));
			holder.tv_stockitem_name.setText(go.productname);
			// The format column shows productcode.
			holder.tv_stockitem_format.setText(go.productcode);
			holder.tv_stockitem_unit.setText(go.unitname);
			holder.tv_stockitem_stock .setText(""+go.count);
			
			return convertView;
		}
		class ViewHolder{
			//定义组件：序号，商品名称，商品编码，单位，库存
			TextView tv_stockitem_number;
			TextView tv_stockitem_name;
			TextView tv_stockitem_format;
			TextView tv_stockitem_unit;
			TextView tv_stockitem_stock;
			
		}
		
	}
	
	class QueryStock extends MyAsyncTask<Void, Void, Void>{

		String note;//查询输入框的内容或分类id
		ArrayList<GoodsStock> stocks = new ArrayList<GoodsStock>();//在后台读出，onPostExecute中交给列表
		public QueryStock(String note) {
			this.note = note;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Redraws the list from the collection the click handler has already cleared, so old
			// rows vanish while the loading dialog is shown.
			adapter.notifyDataSetChanged();//查询前已清空集合
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				json.put("storeid", storeid);
				json.put("note", note);
				// The request body is the JSON object {storeid, note}, sent under the single
				// parameter name "json".
				JSONObject obj =  HttpPostClient.sendReqJson(Net_URL.StockURL, new String[]{"json"}, json.toJSONString());
				if (obj != null){
					// type and msg are fields inherited from MyAsyncTask, and onPostExecute
					// decides through isOk() and getMsg(). A null response leaves them unchanged.
					// Rows are built only when type is "1" and a data array is present.
					type = obj.getString("type");
					msg = obj.getString("msg");
					if("1".equals(type)){
						//解析json
						JSONArray data = obj.getJSONArray("data");
						if(data!=null){
							for(int i = 0 ; i < data.size(); i ++){
								JSONObject item = data.getJSONObject(i);
								//转化实体bean开始
								GoodsStock stock= JSON.toJavaObject(item, GoodsStock.class);
								stocks.add(stock);
								//转化实体bean结束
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
			if(isOk()){//如果是查询成功
				// goodsStocks changes only here on the main thread, so the adapter never sees it
				// change from the background thread.
				goodsStocks.addAll(stocks);
				adapter.notifyDataSetChanged();//通知控件更新数据
			}else{
				showToastMsg(getMsg());
				return;//如果是失败直接退出
			}
		}
	}
	
	
	final static private int LEVEL_LOW = 0;
	final static private int LEVEL_HIGH = 1;
	/**
	 * Joins the ids with a comma after each one: ids 3 and 7 give "3,7,", and an empty list gives
	 * "". The caller removes the last comma.
	 */
	private String getCategoryId(ArrayList<Category> list){
		String ids = "";
		if(list.size()>=0){
			for(Category sp : list){
				ids += sp.id +"," ;
			}
		}
		return ids;
	}
	
}
