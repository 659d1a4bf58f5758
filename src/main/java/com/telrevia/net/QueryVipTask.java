/*
 * Looks up a member by code on a background thread, posting the code, store id and saved device
 * and last-login user codes as JSON. On success the callback's onPostExecute gets the parsed
 * MemberInfo; otherwise onError gets the server message.
 */
package com.telrevia.net;

import com.telrevia.constant.Net_URL;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.MemberInfo;
import com.telrevia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class QueryVipTask extends MyAsyncTask<Void, Void, Void> {
	String code;

	public QueryVipTask(String codestr, OverOperateInter ointer) {
		this.code = codestr;
		this.inter = ointer;
	}

	private MemberInfo memberinfo;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Both fall back to empty strings when nothing was saved.
		String devicecode=SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
		String usercode=SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("storeid", LakalaApplication.getStoreid());
		map.put("devicecode", devicecode);
		map.put("usercode", usercode);
		JSONObject obj = HttpPostClient.sendReqJson(
				Net_URL.MemberInfoURL,
				new String[] { "json" }, JSON.toJSONString(map));
		if (obj != null) {
			// Stored on the task so onPostExecute can decide success and report msg; with no
			// response they stay unchanged.
			type = obj.getString("type");
			msg = obj.getString("msg");
			if (this.isOk()) {
				JSONObject data = obj.getJSONObject("data");
				if (data != null) {
					// Stays null when the response has no data object, and the callback then
					// receives null.
					memberinfo = JSON.toJavaObject(data, MemberInfo.class);
				}
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (this.isOk()) {
			if (inter != null)
				inter.onPostExecute(memberinfo);
		} else {
			if (inter != null)
				inter.onError("" + msg);
		}
	}
}
