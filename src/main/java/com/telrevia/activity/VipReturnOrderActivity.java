/*
 * Lists a member's orders from the server and sends a return request for the one the user picks.
 * onCreate reads membercode, storeid and usercode from the Intent and starts QueryTask, which
 * fills the adapter's list; tapping a row marks that order alone as selected, and the return
 * button starts ReturnTask for it, which on success runs QueryTask again so the list shows the
 * server's new state.
 */
package com.telrevia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.Member_order;
import com.telrevia.constant.Net_URL;
import com.telrevia.net.HttpPostClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员订单：查询会员的业务记录，选中一条退货
 */
public class VipReturnOrderActivity extends BaseActivity {
	private ListView lv_member_order;
	private Button btn_order_back;
	private Button btn_order_return;
	private MyAdapter adapter;
	private String membercode;
	private int storeid;
	private String usercode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_return_order);
		membercode = getIntent().getStringExtra("membercode");
		// storeid is 0 when the Intent carries none, and is then sent to the server as "0".
		storeid = getIntent().getIntExtra("storeid", 0);
		usercode = getIntent().getStringExtra("usercode");
		lv_member_order = (ListView) findViewById(R.id.lv_member_order);
		btn_order_back = (Button) findViewById(R.id.btn_order_back);
		btn_order_return = (Button) findViewById(R.id.btn_order_return);
		adapter = new MyAdapter();
		lv_member_order.setAdapter(adapter);
		btn_order_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_order_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are single-select, so the first selected order found is the only one; with
				// none selected, a toast asks the user to pick.
				for (Member_order order : adapter.orderList) {
					if (order.isSelect()) {
						new ReturnTask(order).execute();
						return;
					}
				}
				showToastMsg("请先选择要退货的订单！");
			}
		});
		new QueryTask().execute();
	}

	class MyAdapter extends BaseAdapter {
		List<Member_order> orderList = new ArrayList<Member_order>();

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field and the click listener are rebound below
			// for the current position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.vip_return_order_item, null);
			}
			final Member_order order = orderList.get(position);
			((CheckBox) convertView.findViewById(R.id.cb_order_select)).setChecked(order.isSelect());
			((TextView) convertView.findViewById(R.id.tv_order_billno)).setText(order.getBillno());
			((TextView) convertView.findViewById(R.id.tv_order_memo)).setText(order.getMemo());
			((TextView) convertView.findViewById(R.id.tv_order_money)).setText(String.valueOf(order.getYwmoney()));
			((TextView) convertView.findViewById(R.id.tv_order_time)).setText(order.getCreatetime());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the flag on every other order by reference comparison and sets it on
					// this one, then redraws so only its check box shows ticked.
					for (Member_order o : orderList) {
						o.setSelect(o == order);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	class QueryTask extends MyAsyncTask<Void, Void, Void> {
		List<Member_order> orderList;

		@Override
		protected Void doInBackground(Void... params) {
			// Posts membercode and storeid; sendReqJson yields null on any failure, and then type
			// and msg keep whatever they held before.
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberOrderQuery,
					new String[] { "membercode", "storeid" }, membercode, String.valueOf(storeid));
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				if (isOk()) {
					// The data field is parsed as a JSON array of Member_order.
					orderList = JSON.parseArray(obj.getString("data"), Member_order.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isOk()) {
				if (orderList.isEmpty()) {
					showToastMsg("该会员没有订单！");
				}
				// The adapter takes the newly parsed list, whose orders are fresh objects, so any
				// earlier selection is dropped.
				adapter.orderList = orderList;
				adapter.notifyDataSetChanged();
			} else {
				showToastMsg(getMsg());
			}
		}
	}

	class ReturnTask extends MyAsyncTask<Void, Void, Void> {
		Member_order order;

		ReturnTask(Member_order order) {
			this.order = order;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request and dismissed in onPostExecute on both outcomes.
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The order's id identifies it, and usercode is sent as the operator code.
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberOrderReturn,
					new String[] { "id", "membercode", "storeid", "operatorcode" },
					String.valueOf(order.getId()), membercode, String.valueOf(storeid), usercode);
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			if (isOk()) {
				showToastMsg("退货成功！");
				// Reloads the list after a successful return instead of editing it locally.
				new QueryTask().execute();
			} else {
				showToastMsg(getMsg());
			}
		}
	}
}
