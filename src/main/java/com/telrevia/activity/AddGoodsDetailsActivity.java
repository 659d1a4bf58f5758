/*
 * Shows the line items of one stock-purchase record. The record ID arrives as the "ID" intent
 * extra and the store ID is read from the local SystemDB. Both are posted to the details endpoint
 * once, when the screen is created. QueryDetailsTask parses the JSON "data" array into beans off
 * the UI thread. Back on the UI thread it appends them to DetailsList, which
 * AddGoodsDetailsAdapter renders row by row through a view holder.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.AddGoodsDetailsBean;
import com.telrevia.db.SystemDB;
import com.telrevia.net.HttpPostClient;

import java.util.ArrayList;

/**
 * 进货详单
 * 
 */
public class AddGoodsDetailsActivity extends BaseActivity{
	private Context mContext;
	private SystemDB systemDB;
	private LayoutInflater layoutInflater;
	private LinearLayout btn_addgoodsdetails_cancel;
	private AddGoodsDetailsAdapter detailsAdapter;
	private ListView lv_details;
	/**
	 * Defaults to 0 when the launching intent carries no "ID" extra; the server then receives the
	 * text "0".
	 */
	private int id;//进货记录的ID
	String storeid;
	/**
	 * Shared by the adapter and the query task. Items are only appended, on the UI thread in
	 * onPostExecute, and the list is never cleared because the query runs once per activity
	 * instance.
	 */
	ArrayList<AddGoodsDetailsBean> DetailsList = new ArrayList<AddGoodsDetailsBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.addgoodsdetails);
		mContext = this;
		layoutInflater = getLayoutInflater();
		// Order matters: initParams sets id and storeid, initView creates the adapter, and
		// initEvents starts the query that reads both values and later notifies that adapter.
		initParams();
		initView();
		initEvents();
	}
	/**
	 * 初始化变量
	 */
	private void initParams(){
		systemDB = new SystemDB(mContext);
		// Handed to the base activity through addDataBase; the store ID then comes from the
		// LOGIN_USER_STOREID system parameter.
		addDataBase(systemDB);
		storeid = systemDB.getSysParams_key("LOGIN_USER_STOREID");
		id = getIntent().getIntExtra("ID", 0);
		
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		btn_addgoodsdetails_cancel = (LinearLayout) findViewById(R.id.btn_addgoodsdetails_cancel);
		lv_details = (ListView) findViewById(R.id.lv_details);
		detailsAdapter = new AddGoodsDetailsAdapter();
		lv_details.setAdapter(detailsAdapter);
	}
	
	private void initEvents(){
		btn_addgoodsdetails_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddGoodsDetailsActivity.this.finish();
			}
		});
		// Starts the fetch right away; id is sent as its decimal text.
		new QueryDetailsTask(id+"",storeid).execute();
	}
	/**
	 * 订单详情的适配器
	 */
	class AddGoodsDetailsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return DetailsList!=null?DetailsList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return DetailsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailsViewHolder holder;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.addgoodsdetails_item, null);
				holder = new DetailsViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (DetailsViewHolder) convertView.getTag();
			}
			AddGoodsDetailsBean item = DetailsList.get(position);
			// Rows are numbered from 1, so position 0 shows "1.".
			holder.tv_position.setText((position+1)+".");
			holder.tv_goodsname.setText(item.getProductname());
			// Concatenating with "" makes each value a String, so setText shows it as text rather
			// than, for an int, treating it as a resource ID.
			holder.tv_price.setText(""+item.getPrice());
			holder.tv_num.setText(""+item.getSl());
			holder.tv_total.setText(""+item.getAppmoney());
			return convertView;
		}
		
	}
	/**
	 * 内部类实现存放Item
	 *
	 */
	class DetailsViewHolder{
		
		TextView tv_position,tv_goodsname,tv_price,tv_num,tv_total;
		
		DetailsViewHolder(View view){
			tv_position = (TextView) view.findViewById(R.id.tv_position);
			tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_num = (TextView) view.findViewById(R.id.tv_num);
			tv_total = (TextView) view.findViewById(R.id.tv_total);
		}
	}
	/**
	 * 访问服务器,获取进货订单详情
	 */
	class QueryDetailsTask extends MyAsyncTask<Void, Void, Void>{
		String id;
		String storeid;
		ArrayList<AddGoodsDetailsBean> details = new ArrayList<AddGoodsDetailsBean>();//在后台读出，onPostExecute中交给列表
		public QueryDetailsTask(String id,String storeid) {
			this.id = id;
			this.storeid = storeid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net_URL.AddGoodsDetails;
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"id","storeid"}, id,storeid);
			if(null != obj){
				// The fields are filled only when the response is non-null. The items are parsed
				// whether or not type marks success, but onPostExecute adds them only if isOk()
				// holds.
				type = obj.getString("type");
				msg = obj.getString("msg");
				JSONArray Details = obj.getJSONArray("data");
				if(null != Details && Details.size() > 0){
					for (int i = 0; i < Details.size(); i++) {
						JSONObject detailsbean = Details.getJSONObject(i);
						AddGoodsDetailsBean item = JSON.toJavaObject(detailsbean, AddGoodsDetailsBean.class);
						details.add(item);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			if(isOk()){
				// On success with an empty array the list stays empty and a toast says there are
				// no details; on failure the server's msg is shown instead.
				DetailsList.addAll(details);
				if ((null != DetailsList) && (DetailsList.size() > 0)) {
					detailsAdapter.notifyDataSetChanged();
					
				}else{
					showToastMsg("无相应的商品详情");
				}
			}else{
				showToastMsg(getMsg());
			}
		}
		
	}
}
