/*
 * Crash screen: shows the error text passed as the "errorinfo" intent extra. Once, at creation, it
 * also posts that text with the device ID to the crash-log endpoint in the background. The upload
 * result is only stored in the task's type and msg, and nothing about it is shown to the user.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.DeviceUtil;
import com.telrevia.utils.StringUtils;

public class CrashActivity extends BaseActivity {
		/**
		 * 显示错误信息
		 * */
		TextView errorTv;
		String errorinfo = null;
		
		@Override
		protected void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			setContentView(R.layout.ui_crash);
			initParams();
			errorTv = (TextView) findViewById(R.id.error_tv);
			// Blank or missing text leaves the layout's default content. The upload below still
			// runs and sends errorinfo, which may be null.
			if(StringUtils.isNotBlank(errorinfo)){
				errorTv.setText(errorinfo);
			}
			//上传错误日志
			new PushCrashLog().execute();
		}
		public void initParams(){
			errorinfo = getIntent().getStringExtra("errorinfo");
		}
		
		/**
		 * 上传错误日志到服务器
		 * */
		class PushCrashLog extends MyAsyncTask<Void, Void, Void> {
			
			@Override
			protected Void doInBackground(Void... params) {
				String deviceid = DeviceUtil.getDeviceId();
				String url = Net_URL.CrashLog;
				JSONObject obj = HttpPostClient.sendReqJson(url,new String[]{"deviceid","content"},deviceid,errorinfo);
				if(null != obj){
					type = obj.getString("type");
					msg = obj.getString("msg");
				}
				return null;
			}
		}

}
