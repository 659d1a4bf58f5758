/*
 * Screen that reissues a membership card. It shows the old member code passed in by the calling
 * intent, takes a new card number and posts a reissue request to the server. initParams reads the
 * member, store, user, bill, balance and operator values from the intent. Reapp_Task sends them
 * with the new card number as a JSON map on a background thread. On success a prompt is shown and
 * the activity finishes; otherwise the server message is shown as a toast.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.StringUtils;

import java.util.HashMap;

/***
 * 补办会员卡
 * 
 * */
public class VipReappActivity extends BaseActivity {

	private EditText et_oldcard;
	private EditText et_newcard;
	private String newcard_text;
	private TextView btn_reapp_cancel;
	private TextView btn_reapp_sure;
	
	// 之前传过来的一些值
	private String membercode;
	/**
	 * Missing int extras default to 0, and nowmoney defaults to 0 as well.
	 */
	private int storeid;
	private int userid;
	private String billno;
	private float nowmoney;
	// 操作员编号,作为operatorcode传给服务端
	private String usercode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
		setContentView(R.layout.vip_reapp_view);
		initParams();
		initView();
		initEvent();
		
	}

	private void initParams(){
		Intent intent = getIntent();
		membercode = intent.getStringExtra("membercode");
		storeid = intent.getIntExtra("storeid", 0);
		userid = intent.getIntExtra("userid", 0);
		billno = intent.getStringExtra("billno");
		nowmoney = intent.getFloatExtra("nowmoney", 0);
		usercode = intent.getStringExtra("usercode");
	}
	
	private void initView(){
		et_oldcard = (EditText) findViewById(R.id.et_reapp_oldcode);
		// Adding "" makes the field show the text "null" when no membercode extra was passed.
		et_oldcard.setText(membercode + "");
		et_newcard = (EditText) findViewById(R.id.et_reapp_newcode);
		btn_reapp_cancel = (TextView) findViewById(R.id.tv_vipreapp_cancel);
		btn_reapp_sure = (TextView) findViewById(R.id.tv_vipreapp_sure);
		
	}
	
	private void initEvent(){
		
		btn_reapp_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		btn_reapp_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newcard_text = et_newcard.getText().toString().trim();
				// This check only decides whether the task starts; doInBackground reads and checks
				// the field again.
				if(StringUtils.isNotBlank(newcard_text)){
					new Reapp_Task().execute();
					
				}else{
					showToastMsg("请输入新的会员卡账号");
				}
				
			}
		});
		
		
	}
	
	class Reapp_Task extends MyAsyncTask<Void, Void, Void>{

		public Reapp_Task() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The field is read again here, and the request is sent only when it is not blank.
			String new_card = et_newcard.getText().toString().trim();
			//新的rfid
			String newrfid = "ABCDEFG";
			if(StringUtils.isNotBlank(new_card)){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("membercode", membercode);//老的会员卡号
				map.put("storeid", storeid);//门店id
				map.put("userid", userid);//用户ID
				map.put("billno", billno);//流水单号
				// The payment method 1, business type 6 and zero amounts are the same for every
				// reissue; only the balance from the intent goes out as nowmoney.
				map.put("paymethod",1);//支付方式
				//------------------------------------------
				map.put("type", 6);//业务类型
				map.put("ywmoney", 0);
				map.put("realmoney", 0);
				map.put("sendmoney",0);//赠送金额
				map.put("nowmoney",nowmoney);//余额
				map.put("operatorcode", usercode);
				map.put("newmembercode", new_card);//新的会员卡号
				map.put("newrfid", newrfid);//新的消费rfid
				map.put("memo","补办会员卡");//备注
				// fastjson turns the map into JSON, sent under the parameter "json". type and msg
				// keep their earlier values when no response comes back.
				JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberReappCard,new String[]{"json"},JSON.toJSONString(map));
				if (obj != null) {
					type = obj.getString("type");
					msg = obj.getString("msg");
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			if(isOk()){
				show_sure_cancel("提示", "新的会员卡号补办成功!");
				finish();
				
			}else{
				showToastMsg(getMsg());
			}
		}
	}
	
}
