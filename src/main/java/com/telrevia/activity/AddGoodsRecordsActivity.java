/*
 * Lets the user pick a start and an end day, queries the server for the store's stock-purchase
 * records in that range, and lists them; tapping a row opens AddGoodsDetailsActivity with that
 * record's ID. Both date pickers are getStartTimePopupWindow instances that share the activity's
 * date field. Each popup opens on the month of that date, writes the chosen day back to the field,
 * and on confirm fills the tapped TextView with a start- or end-of-day time. The query button
 * checks that both fields are non-blank; QueryAddGoodsTask then clears RecordList, fetches and
 * parses in the background, and refills the list on the UI thread.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.AddGoodsRecordBean;
import com.telrevia.db.SystemDB;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.KCalendar;
import com.telrevia.utils.KCalendar.OnCalendarClickListener;
import com.telrevia.utils.KCalendar.OnCalendarDateChangedListener;
import com.telrevia.utils.StringUtils;
import com.telrevia.utils.timestamp2time;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AddGoodsRecordsActivity extends BaseActivity{
	private Context mContext;
	private LayoutInflater layoutInflate;
	private ListView lv_goodsrecord;
	private TextView tv_addgoods_starttime,tv_addgoods_endtime;
	private GoodsRecordAdapter recordAdapter;
	String storeid;
	private Button btn_addgoods_query;
	private LinearLayout btn_addgoodsrecord_cancel;
	/**
	 * Backs the adapter. It is cleared at the start of each query and refilled when the query
	 * finishes, so it holds only the latest result.
	 */
	ArrayList<AddGoodsRecordBean> RecordList = new ArrayList<AddGoodsRecordBean>();
	private SystemDB systemdb;
	/**
	 * Today's date as yyyy-MM-dd. Each calendar popup opens on this day and highlights it, and
	 * every day the user picks overwrites it, so the end-date popup opens on the day last picked
	 * for the start.
	 */
	String date = DateUtils.getTimeStamp("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.addgoodsreocords);
		mContext = this;
		layoutInflate = getLayoutInflater();
		initParams();
		initView();
		initEvents();
	}
	/**
	 * 初始化变量
	 */
	private void initParams() {
		systemdb = new SystemDB(mContext);
		addDataBase(systemdb);
		storeid = systemdb.getSysParams_key("LOGIN_USER_STOREID");
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		tv_addgoods_starttime = (TextView)findViewById(R.id.tv_addgoods_starttime);
		tv_addgoods_endtime = (TextView)findViewById(R.id.tv_addgoods_endtime);
		btn_addgoodsrecord_cancel = (LinearLayout) findViewById(R.id.btn_addgoodsrecord_cancel);
		btn_addgoods_query = (Button)findViewById(R.id.btn_addgoods_query);
		lv_goodsrecord = (ListView)findViewById(R.id.lv_goodsrecords);
		recordAdapter = new GoodsRecordAdapter();
		lv_goodsrecord.setAdapter(recordAdapter);
	}
	
	//各控件事件
	private void initEvents(){
		lv_goodsrecord.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes RecordList directly; this lines up because getCount and getItem
				// use the same list.
				int AddGoodsID = RecordList.get(position).getId();//把进货记录的ID传过去进行查询
				Intent intent = new Intent(mContext,AddGoodsDetailsActivity.class);
				intent.putExtra("ID", AddGoodsID);
				startActivity(intent);
			}
		});
		//选择开始日期
		tv_addgoods_starttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same TextView is both the popup's anchor and the target for the chosen date;
				// flag 0 marks the start field.
				new getStartTimePopupWindow(mContext, tv_addgoods_starttime,tv_addgoods_starttime,0);
			}
		});
		//选择结束日期
		tv_addgoods_endtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag 1 makes the confirm button append the end-of-day time.
				new getStartTimePopupWindow(mContext, tv_addgoods_endtime,tv_addgoods_endtime,1);
			}
		});
		//取消
		btn_addgoodsrecord_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddGoodsRecordsActivity.this.finish();
			}
		});
		//查询进货记录
		btn_addgoods_query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields hold whatever the popups wrote, a day followed by a time. They are
				// sent as-is, and only blankness is checked.
				String start_time = tv_addgoods_starttime.getText().toString().trim();
				String end_time = tv_addgoods_endtime.getText().toString().trim();
				// The start field is checked first, so when both are blank the toast asks for the
				// start time.
				if(StringUtils.isNotBlank(start_time)){
					if(StringUtils.isNotBlank(end_time)){
						new QueryAddGoodsTask(storeid, start_time, end_time).execute();
					}else{
						showToastMsg("请输入结束时间");
					}
				}else{
					showToastMsg("请输入开始时间");
				}
			}
		});
	}
	
	/**
	 * 进货记录的适配器
	 */
	class GoodsRecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return RecordList!=null?RecordList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return RecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder;
			if(convertView == null){
				convertView = layoutInflate.inflate(R.layout.addgoodsrecord_item, null);
				holder = new RecordViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (RecordViewHolder) convertView.getTag();
			}
			AddGoodsRecordBean item = RecordList.get(position);
			String status = item.getStatus();
			DecimalFormat df = new DecimalFormat("#.00");
			holder.tv_addgoods_position.setText((position+1)+".");
			// Status codes map to labels: "0" entered, "1" awaiting confirmation, and any other
			// value is shown as confirmed.
			if(status.equals("0")){
				holder.tv_addgoods_billno.setText("单据已录入");
			}else if(status.equals("1")){
				holder.tv_addgoods_billno.setText("单据正申请确认");
			}else{
				holder.tv_addgoods_billno.setText("单据已确认");
			}
			// The amount is set directly as text, while createtime is converted from a timestamp
			// by stampToDate.
			holder.tv_addgoods_total.setText(item.getAppMoney());
			holder.tv_addgoods_time.setText(timestamp2time.stampToDate(item.getCreatetime()));
			return convertView;
		}
		
	}
	
	class RecordViewHolder {
		TextView tv_addgoods_position,tv_addgoods_billno,tv_addgoods_total,tv_addgoods_time;
		RecordViewHolder(View view){
			tv_addgoods_position = (TextView)view.findViewById(R.id.tv_addgoods_position);
			tv_addgoods_billno = (TextView)view.findViewById(R.id.tv_addgoods_billno);
			tv_addgoods_total = (TextView)view.findViewById(R.id.tv_addgoods_total);
			tv_addgoods_time = (TextView)view.findViewById(R.id.tv_addgoods_time);
		}
	}
	/**
	 * 异步线程获取企业id商品进货订单
	 */
	class QueryAddGoodsTask extends MyAsyncTask<Void, Void, Void>{
		String storeid;
		String start;
		String end;
		ArrayList<AddGoodsRecordBean> records = new ArrayList<AddGoodsRecordBean>();//在后台读出，onPostExecute中交给列表
		public QueryAddGoodsTask(String storeid, String start, String end) {
			this.storeid = storeid;
			this.start = start;
			this.end = end;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 清除上一次查询的结果
			RecordList.clear();
			recordAdapter.notifyDataSetChanged();
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net_URL.QueryAddGoodsRecords;
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"storeid","start","end"}, storeid,start,end);
			if(null != obj){
				type = obj.getString("type");
				msg = obj.getString("msg");
				// Unlike the details screen, records are parsed only when isOk() already holds for
				// the stored type.
				if(isOk()){
					JSONArray data = obj.getJSONArray("data");
					if(null != data && data.size() > 0){
						for (int i = 0; i < data.size(); i++) {
							JSONObject oj = data.getJSONObject(i);
							// Each element is converted separately, so an element fastjson cannot
							// map is dropped and the rest are kept.
							try{
								AddGoodsRecordBean recordBean = JSON.toJavaObject(oj, AddGoodsRecordBean.class);
								records.add(recordBean);
							}catch(Exception e){}
						}
					}else{
						System.out.println("---------无进货记录------");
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
				// records is appended to the list emptied in onPreExecute, so the list now matches
				// this query's result.
				RecordList.addAll(records);
				if ((null != RecordList) && (RecordList.size() > 0)) {
					recordAdapter.notifyDataSetChanged();
				}else{
					showToastMsg("无进货的相关记录");
				}
			}else{
				showToastMsg(getMsg());
			}
		}
	}
	/**
	 * A full-screen calendar popup that shows itself during construction; callers only create it
	 * and keep no reference.
	 */
	public class getStartTimePopupWindow extends PopupWindow {
		
		@SuppressWarnings("deprecation")
		public getStartTimePopupWindow(Context mContext, View parent,final TextView tv,final int flag) {
			
			View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_1)); 

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set so that, together with setFocusable and
			// setOutsideTouchable, outside touches and the back key can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			
			final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
			
			// Shows the calendar's own current month first; the code below overwrites this
			// whenever date is set.
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
			
			if(date != null){
				// date is parsed as yyyy-MM-dd. The year is the text before the first dash and the
				// month the text between the first and last dash; a non-numeric part throws
				// NumberFormatException.
				int years = Integer.parseInt(date.substring(0,date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-") + 1,date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
			}
			
			List<String> list = new ArrayList<String>(); 
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);
			
			calendar.setOnCalendarClickListener(new OnCalendarClickListener() {
				public void onCalendarClick(int row, int col, String dateFormat) {
					// A click on a day from the previous or next month pages the calendar instead
					// of selecting it. The clicked month is compared with the shown one: shown 5,
					// clicked 4 gives 1, a step back; shown 1, clicked 12 gives -11, also a step
					// back across the year. The mirror cases step forward.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1,dateFormat.lastIndexOf("-")));
					if(calendar.getCalendarMonth() - month == 1//跨年跳转
			    		|| calendar.getCalendarMonth() - month == -11){
						calendar.lastMonth();
					} else if(month - calendar.getCalendarMonth() == 1 //跨年跳转
			    		|| month - calendar.getCalendarMonth() == -11){
						calendar.nextMonth();
					} else {
						// Only a day in the shown month is selected. All highlights are cleared
						// before the new one is set, and the shared date field is updated.
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
						date=dateFormat;//最后返回给全局 date
					}
				}
			});
			
			calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
				public void onCalendarDateChanged(int year, int month) {
					// Keeps the header text in step with the year and month the calendar reports
					// after a change.
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});
			
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					calendar.lastMonth();
				}
			});
			
			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					calendar.nextMonth();
				}
			});
			
			popupwindow_calendar_bt_enter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Confirming writes date, which may not be a day clicked in this popup:
					// without a click it is today's default or the value left by the other popup.
					// Start gets 00:00:00 and end gets 23:59:59, so the range covers both whole
					// days.
					dismiss();
					if(flag==0){
						tv.setText(date+ " 00:00:00");
					}else{
						tv.setText(date+ " 23:59:59");
					}
				}
			});
		}
	}
}
