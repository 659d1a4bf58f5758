/*
 * Checks the server for a newer app version and, when one exists, opens the update screen.
 * onStartCommand starts a background thread only when the checkversion extra is "1" and stops the
 * service at once. run compares the server's versioncode with the installed code and posts the
 * screen launch to handler.
 */
package com.telrevia.service;

import com.telrevia.constant.Net_URL;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.activity.NewVersionUI;
import com.telrevia.bean.Versionbean;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.DeviceUtil;

public class VersionService extends Service implements Runnable{
	Versionbean versionbean;
	/**
	 * Bound to the looper of the thread that creates the service, so the activity launch posted
	 * from run leaves the worker thread.
	 */
	Handler handler = new Handler();
	String type,msg;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String flag = intent.getStringExtra("checkversion");
		if("1".equals(flag)){
			Thread t = new Thread(this);
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();
		}
		// stopSelf does not end the worker thread, which keeps running after the service stops.
		stopSelf();
		return Service.START_NOT_STICKY;
	}
	@Override
	public void run() {
		int versionCode = DeviceUtil.getAppVersionCode(this);
		String oem_id = this.getResources().getString(R.string.app_update);
		JSONObject obj = HttpPostClient.sendReqJson(Net_URL.VersionURL, new String[]{"clienttype","oem_id"},"4",oem_id);
		if(obj!=null){
			type = obj.getString("type");
			msg = obj.getString("msg");
			if("1".equals(type)){
				JSONObject data = obj.getJSONObject("data");
				if(data!=null){
					versionbean = JSON.toJavaObject(data, Versionbean.class);
					if(versionbean!=null&&versionbean.getVersioncode()>versionCode){
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(VersionService.this,NewVersionUI.class);
								// Needed because the activity is started from a service context
								// rather than from an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("version",versionbean);
								startActivity(intent);
							}
						});
					}
				}
			}
		}
	}

}
