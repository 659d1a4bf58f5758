/*
 * Loads the store's employees from the server as soon as the dialog is created and lists them for
 * picking. onCreate connects the ListView to MyAdapter and starts QueryTask. Its doInBackground
 * posts the store id and turns each element of the data array into an Employee, and onPostExecute
 * hands that list to the adapter and refreshes it. Tapping a row closes the dialog and passes the
 * chosen Employee to the listener.
 */
package com.telrevia.dialog;

import com.telrevia.constant.Net_URL;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.CollectionUtils;
import com.telrevia.bean.Employee;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.net.HttpPostClient;

import java.util.ArrayList;

/**
 * 设置营业员
 * 
 */
public class SetEmployeeDialog extends BaseDialog {

	ListView employeeListView;
	MyAdapter adapter;
	IDialogListener listener;

	public SetEmployeeDialog(Context context, IDialogListener listener) {
		super(context);
		setCancelable(true);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_employee_flow);
		initView();
		initEvents();
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Sets the inherited isDismiss flag however the dialog closes; setCancelable(true)
				// allows cancelling as well as a row tap.
				isDismiss = true;
			}
		});
		new QueryTask().execute();
	}

	public void initView() {
		employeeListView = (ListView) findViewById(R.id.employee_listview);
		adapter = new MyAdapter();
		employeeListView.setAdapter(adapter);
	}

	public void initEvents() {
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Set only by QueryTask.onPostExecute; it stays null until then, so getCount reports zero
		 * rows.
		 */
		ArrayList<Employee> employeeList = null;

		@Override
		public int getCount() {
			return employeeList != null ? employeeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view stores its ViewHolder as the tag, a reused one gets it
			// back, and the texts and click listener are set again for the current position.
			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.dialog_employee_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Employee go = employeeList.get(position);
			holder.item1Tv.setText(go.getCode());
			holder.item2Tv.setText(go.getName());
			// A tap closes the dialog first, then CHOOSE carries this row's Employee to the
			// listener.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onSelect(getContext(), IDialogEvent.CHOOSE, go);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView item1Tv;
			TextView item2Tv;

			ViewHolder(View view) {
				item1Tv = (TextView) view.findViewById(R.id.tv_item1);
				item2Tv = (TextView) view.findViewById(R.id.tv_item2);
			}
		}
	}

	class QueryTask extends MyAsyncTask<Void, Void, Void> {

		/**
		 * Stays null when the response is null or isOk() is false; otherwise it is built from the
		 * response.
		 */
		ArrayList<Employee> employeeList = null;;

		public QueryTask() {
			super();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject obj = HttpPostClient.sendReqJson(
					Net_URL.EmployeeQuery, new String[] { "storeid" },
					LakalaApplication.getStoreid());
			// A null response leaves type and msg unchanged, so isOk() in onPostExecute judges
			// whatever values they already held.
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				if (isOk()) {
					employeeList = new ArrayList<Employee>();
					JSONArray data = obj.getJSONArray("data");
					for (int i = 0; i < data.size(); i++) {
						Employee employee = JSON.toJavaObject(data.getJSONObject(i),
								Employee.class);
						employeeList.add(employee);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty result still replaces the adapter data and shows a notice, so the list goes
			// blank; on failure the server message is shown and the list is left as it was.
			if (isOk()) {
				if (CollectionUtils.isEmpty(employeeList)) {
					showCustomToast("无营业员信息！");
				}
				adapter.employeeList = employeeList;
				adapter.notifyDataSetChanged();
			} else {
				showCustomToast(getMsg());
			}

		}
	}
}
