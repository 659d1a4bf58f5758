/*
 * Looks up a member by a typed code and lets the user confirm that member. The query button starts
 * QueryVipTask, which clears memberinfo, shows a progress dialog, posts the code with the store,
 * device and user codes as one JSON parameter, and fills the labels from the returned MemberInfo.
 * The set button hands memberinfo to the listener only after a successful lookup has stored one,
 * so a query must come before a confirm.
 */
package com.telrevia.dialog;

import com.telrevia.constant.Net_URL;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.MemberInfo;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;

import java.util.HashMap;

/**
 * 设置会员
 * 
 */
public class SetMemberDialog extends BaseDialog {

	IDialogListener listener;
	EditText et_querymemberinfo;
	Button btn_querymemberinfo;
	Button btn_setmember;
	TextView tv_membercode;
	TextView tv_memberphone;
	TextView tv_memberbalance;
	TextView tv_memberpoints;
	TextView tv_membername;
	/**
	 * Last member looked up; null before any query and during each new one, and the only value the
	 * set button will pass on.
	 */
	MemberInfo memberinfo;

	public SetMemberDialog(Context context, IDialogListener listener) {
		super(context);
		setCancelable(true);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_setting);
		initView();
		initEvents();
	}

	private void initView() {
		et_querymemberinfo = (EditText) findViewById(R.id.et_querymemberinfo);
		btn_querymemberinfo = (Button) findViewById(R.id.btn_querymemberinfo);
		btn_setmember = (Button) findViewById(R.id.btn_setmember);
		tv_membercode = (TextView) findViewById(R.id.tv_membercode);
		tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
		tv_memberbalance = (TextView) findViewById(R.id.tv_memberbalance);
		tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
		tv_membername = (TextView) findViewById(R.id.tv_membername);

	}

	private void initEvents() {
		btn_querymemberinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String code = et_querymemberinfo.getText().toString().trim();
				// Blank or whitespace-only input is refused with a toast and sends no request.
				if (StringUtils.isNotBlank(code)) {
					new QueryVipTask(code).execute();
				} else {
					showCustomToast("请输入会员的相关信息！");
				}

			}
		});

		btn_setmember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both a listener and a looked-up member are required; the dialog is dismissed
				// before the listener gets SURE and the member.
				boolean canset = (listener != null) & (memberinfo != null);
				if (canset) {
					dismiss();
					listener.onSelect(getContext(), IDialogEvent.SURE, memberinfo);
				} else {
					showCustomToast("请先查询会员的相关信息");
				}

			}
		});
	}

	class QueryVipTask extends MyAsyncTask<Void, Void, Void> {

		String code;

		public QueryVipTask(String code) {
			super();
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared first so a member from an earlier query cannot be confirmed while this one
			// runs or after it fails.
			memberinfo = null;
			showCustomDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Device and user codes come from stored preferences, and are empty strings if never
			// saved.
			String devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
			String usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE","");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", code);
			map.put("storeid", LakalaApplication.getStoreid());
			map.put("devicecode", devicecode);
			map.put("usercode", usercode);
			// All four values go as one JSON string in the single request parameter "json".
			JSONObject obj = HttpPostClient.sendReqJson(
					Net_URL.MemberInfoURL,
					new String[] { "json" }, JSON.toJSONString(map));
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				if (isOk()) {
					JSONObject data = obj.getJSONObject("data");
					// A missing data object leaves memberinfo null even when isOk() is true.
					if (data != null) {
						memberinfo = JSON.toJavaObject(data, MemberInfo.class);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if (isOk()) {
				// If no member came back, the labels keep the earlier member's values, but
				// memberinfo stays null, so the set button still refuses.
				if (memberinfo != null) {
					tv_membername.setText(memberinfo.getName());
					tv_membercode.setText(memberinfo.getCode());
					tv_memberphone.setText(memberinfo.getMobile());
					// Joining with "" turns points and balance into text whatever their type, so
					// setText receives a String.
					tv_memberpoints.setText("" + memberinfo.getTotalpoint());
					tv_memberbalance.setText("" + memberinfo.getNowmoney());
				}
			} else {
				showCustomToast(getMsg());
			}

		}
	}
}
