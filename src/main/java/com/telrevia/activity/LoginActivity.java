/*
 * Runs the sign-in screen, where Loginflag picks quick login (mobile number and password) or
 * normal login (merchant number, user name and password) and so decides which fields are shown,
 * checked and sent. With a network, Login_AsyncTask posts the fields to the login URL. A
 * successful reply is written to the user table, the system parameter table and SharedPreferences.
 * Without a network, a confirm dialog offers a local login that compares the typed values with
 * those saved keys. Every successful path passes the expireTime date check, and all but the normal
 * offline path first pass judgeLoginTime, before HomePageActivity is opened and this screen
 * finishes.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.BaseInit;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.SaleSet;
import com.telrevia.bean.SystemParamsBean;
import com.telrevia.bean.UserBean;
import com.telrevia.db.SystemDB;
import com.telrevia.db.UserDB;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.net.HttpPostClient;
import com.telrevia.service.VersionService;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.DeviceUtil;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.NetWorkState;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;

import java.util.ArrayList;

/**
 * 用户登录
 *
 */
public class LoginActivity extends BaseActivity implements BaseInit{
	private EditText et_login_id; // 商户号
	private EditText et_login_username; // 用户名
	private EditText et_login_userpassword; // 用户密码
	private Button btn_login;
	private Button btn_quick;
	private Button btn_normal;
	/**
	 * Trimmed field text captured on each login tap; the offline dialog callback reads these
	 * fields later, after the tap handler has returned.
	 */
	private String userID;
	private String userName;
	private String userPassword;
	private Context mContext;
	//点击登陆方式           1——快速      2——常规
	int Loginflag = 1;
	/**
	 * Created in onCreate before initData, because both the tap handlers and the background task
	 * write through these two helpers.
	 */
	UserDB userDB;
	SystemDB systemDB;
	/**
	 * Filled from the reply's tips key in doInBackground and shown in onPostExecute; nothing
	 * resets it, so a value from an earlier attempt stays until a later reply replaces it.
	 */
	String Tips = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content to the
		// window, so this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_page);
		mContext = this;
		//检测版本信息
		String checkVersion = this.getString(R.string.appStoreUpdate);
		// Only the string resource value "0" starts the version service; any other value skips the
		// check.
		if("0".equals(checkVersion)){	//走正常版本升级流程
			initVersion();
		}
		userDB = new UserDB(mContext);
		systemDB = new SystemDB(mContext);
		addDataBase(userDB,systemDB);
		// initView must run before initData, since initData attaches listeners to the buttons that
		// initView looks up.
		initView();
		initData();
		initParams();
	}
	
	// 检查版本
	private void initVersion() {
		Intent intent = new Intent(mContext,VersionService.class);
		intent.putExtra("checkversion","1");
		startService(intent);
	}
	/**
	 * 初始化组件
	 */
	@Override
	public void initView() {
		et_login_id = (EditText)findViewById(R.id.et_login_id);
		et_login_username = (EditText)findViewById(R.id.et_login_username);
		et_login_userpassword = (EditText)findViewById(R.id.et_login_userpassword);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_quick = (Button)findViewById(R.id.btn_quick);
		btn_normal = (Button)findViewById(R.id.btn_normal);
		
		// Draws the quick-login layout first, because Loginflag starts at 1.
		showRightView(Loginflag);
	}

	/**
	 * 为组件获取数据
	 */
	@Override
	public void initData() {
		btn_quick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Loginflag = 1;
				showRightView(Loginflag);
			}
		});
		btn_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before redrawing, and the login handler reads it later to choose
				// validation and request type.
				Loginflag = 2;
				showRightView(Loginflag);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The merchant field is read even in quick mode, where it is hidden, but only
				// normal mode checks or sends it.
				userID = et_login_id.getText().toString().trim();
				userName = et_login_username.getText().toString().trim();
				userPassword = et_login_userpassword.getText().toString().trim();
				// The first blank field in display order gets its own toast and stops the tap, so
				// at most one message shows.
				if(Loginflag==1){
					if(StringUtils.isBlank(userName)){
						showToastMsg("请输入手机号");
						return;
					}else if(StringUtils.isBlank(userPassword)){
						showToastMsg("请输入用户密码");
						return;
					}
				}else{
					if(StringUtils.isBlank(userID)){
						showToastMsg("请输入商户号");
						return;
					}else if(StringUtils.isBlank(userName)){
						showToastMsg("请输入用户名");
						return;
					}else if(StringUtils.isBlank(userPassword)){
						showToastMsg("请输入密码");
						return;
					}
				}
				if(NetWorkState.isNetworkAvailable(LoginActivity.this)){
					if(Loginflag==1){
						// Quick mode sends the mobile number as both account and user, with type
						// "1"; normal mode sends merchant number and user name with type "2".
						new Login_AsyncTask(userName,userName, userPassword, "1").execute();
					}else{
						new Login_AsyncTask(userID,userName, userPassword, "2").execute();
					}
				}else{
					// Only the SURE event acts; any other choice closes the dialog and leaves the
					// screen as it was.
					new ConfirmDialog(mContext, "提示", "检测到当前处于无网络状态，是否本地登录？", new IDialogListener() {
						@Override
						public void onSelect(Context context, IDialogEvent event, Object... params) {
							if(IDialogEvent.SURE == event){
								if(Loginflag==1){
									// Quick local login matches the mobile and password against
									// LOGIN_MOBILE and LOGIN_USER_PASSWORD, which a successful
									// online login wrote earlier.
									if(userName.equals(SharedPreferencesUtil.getString("LOGIN_MOBILE", ""))&&userPassword.equals(SharedPreferencesUtil.getString("LOGIN_USER_PASSWORD", ""))){
										String today = DateUtils.getTimeStamp("yyyy-MM-dd");
										// judgeLoginTime runs first so a clock set back is
										// reported before expiry is judged, and expireTime only
										// runs when the clock check passes.
										if(!judgeLoginTime(today)){
											showToastMsg("当前系统时间错误，请使用正确的系统时间!");
										}else if(!expireTime()){
											showToastMsg("软件使用时间到期，请联系代理商续费!");
										}else{
											startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
											finish();
										}
									}else{
										showToastMsg("用户名或密码有误!");
									}
								}else{
									// Normal local login matches merchant, user code and password
									// against LOGIN_USER_ID, LAST_LOGIN_CODE and
									// LOGIN_USER_PASSWORD; unlike quick mode it goes straight to
									// the expiry check.
									if(userID.equals(SharedPreferencesUtil.getString("LOGIN_USER_ID", ""))&&userName.equals(SharedPreferencesUtil.getString("LAST_LOGIN_CODE", ""))&&userPassword.equals(SharedPreferencesUtil.getString("LOGIN_USER_PASSWORD", ""))){
										if(!expireTime()){
											showToastMsg("软件使用时间到期，请联系代理商续费!");
										}else{
											startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
											finish();
										}
									}else{
										showToastMsg("用户名或密码有误!");
									}
								}
							}
						}
					}).show();
				}
			}
		});
	}

	/**
	 * 为组件赋值
	 */
	@Override
	public void initParams() {
		
	}
	
	/**
	 * 根据登录方式显示对应的输入框
	 */
	private void showRightView(int i){
		// The saved values are read again on every switch, so fields are prefilled from the latest
		// successful login.
		String mobile = SharedPreferencesUtil.getString("LOGIN_MOBILE", "");
		String account = SharedPreferencesUtil.getString("LOGIN_USER_ID", "");
		String usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
		if(i==1){
			btn_quick.setBackgroundResource(R.drawable.login_edittext_normal);
			btn_quick.setTextColor(Color.BLACK);
			btn_normal.setBackgroundResource(R.drawable.login_type_normal);
			btn_normal.setTextColor(Color.WHITE);
			// Quick mode hides the merchant field and reuses the user name field for the mobile
			// number, changing only its hint.
			et_login_id.setVisibility(View.GONE);
			et_login_username.setVisibility(View.VISIBLE);
			et_login_username.setHint("请输入手机号");
			et_login_userpassword.setVisibility(View.VISIBLE);
			// Focus moves to the password only when a value was prefilled, so the user can type
			// straight away.
			if(StringUtils.isNotBlank(mobile)){
				et_login_username.setText(mobile);
				et_login_userpassword.requestFocus();
			}
		}else{
			btn_normal.setBackgroundResource(R.drawable.login_edittext_normal);
			btn_normal.setTextColor(Color.BLACK);
			btn_quick.setBackgroundResource(R.drawable.login_type_normal);
			btn_quick.setTextColor(Color.WHITE);
			et_login_id.setVisibility(View.VISIBLE);
			et_login_username.setVisibility(View.VISIBLE);
			et_login_username.setHint("请输入用户名");
			et_login_userpassword.setVisibility(View.VISIBLE);
			// The merchant number and user code are prefilled independently; focus moves only when
			// the user code exists.
			if(StringUtils.isNotBlank(account)){
				et_login_id.setText(account);
			}
			if(StringUtils.isNotBlank(usercode)){
				et_login_username.setText(usercode);
				et_login_userpassword.requestFocus();
			}
		}
		
	}
	
	/**
	 * Sends the credentials off the UI thread, saves the reply there, and leaves navigation to
	 * onPostExecute, which runs back on the UI thread and decides from isOk().
	 */
	class Login_AsyncTask extends MyAsyncTask<Void, Void, Void>{
		String loginType;
		String UserID;
		String UserNameN;
		String UserPassword;
		
		/**
		 * Arguments come in the order account, user, password, type, matching the key order of the
		 * request below.
		 */
		public Login_AsyncTask(String UserID,String UserNameN, String UserPassword, String loginType){
			this.UserID = UserID;
			this.UserNameN = UserNameN;
			this.UserPassword = UserPassword;
			this.loginType = loginType;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog stays up until onPostExecute dismisses it, whatever the reply.
			showCustomDialogLoading();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Falls back to the Android ID when the device id is blank.
			String androidid = DeviceUtil.getDeviceId();
			if(StringUtils.isBlank(androidid)){
				androidid = DeviceUtil.getAndroidId(mContext, "");
			}
			String androidtype = "2";
			// The six keys line up with the six values that follow, so reordering one list means
			// reordering the other.
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.LoginURL,
					new String[] { "type", "account","user","pwd","deviceid","clienttype"}, loginType,UserID,UserNameN,UserPassword,androidid,androidtype);
			// With no reply, type and msg are not set here, so onPostExecute judges success from
			// whatever values they already held.
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				LogUtils.v("-------------登录返回------"+obj);
				ArrayList<SystemParamsBean> sysParams = new ArrayList<SystemParamsBean>();
				// data is read before the success check but is only used inside it.
				JSONObject data = obj.getJSONObject("data");
				if (isOk()) {
					String pricetype = data.getString("pricetype");
					SharedPreferencesUtil.putString("PRICETYPE", pricetype);
					// The parsed sale settings go into a static field on the application, where
					// other screens can reach them.
					LakalaApplication.saleSet = data.getObject("saleset", SaleSet.class);
					
					String storeid = data.getString("storeid");
					// This local UserID hides the task's field of the same name and holds the
					// account returned by the server; UserName and usercode both come from the
					// usercode key.
					String UserID = data.getString("account");
					String UserName = data.getString("usercode");
					String userid = data.getString("userid");
					String usercode = data.getString("usercode");
					String devicecode = data.getString("devicecode");
					UserBean user = new UserBean();
					user.UserID = UserID;
					user.UserName = UserName;
					user.UserPassword = userPassword;
					user.userid = userid;
					// storeid is only set on the bean when the reply carries a non-blank value.
					if(StringUtils.isNotBlank(storeid)){
						user.storeid = storeid;
					}
					userDB.saveUpdateUserInfo(user);
					// 收银设置
					JSONArray sale_array = data.getJSONArray("SaleParam");
					ArrayList<SystemParamsBean> sale_list = new ArrayList<SystemParamsBean>();
					for (int i = 0; i < sale_array.size(); i++) {
						JSONObject jo = sale_array.getJSONObject(i);
						SystemParamsBean sale_sysparms = new SystemParamsBean();
						sale_sysparms.keyid = jo.getString("keyid");
						sale_sysparms.keyvalue = jo.getString("keyvalue");
						sale_sysparms.storeid = jo.getString("storeid");
						sale_list.add(sale_sysparms);
					}
					systemDB.UpdateSysParams(sale_list);
					
					// For these first keys a blank value is skipped; otherwise the value goes both
					// to SharedPreferences and to the list saved in one call at the end.
					if(StringUtils.isNotBlank(storeid)){
						SharedPreferencesUtil.putString("LOGIN_USER_STOREID", storeid);
						SystemParamsBean sy = new SystemParamsBean("0", "LOGIN_USER_STOREID", storeid);
						sysParams.add(sy);
					}
					if(StringUtils.isNotBlank(usercode)){
						SharedPreferencesUtil.putString("LAST_LOGIN_CODE", usercode);
						SystemParamsBean sy = new SystemParamsBean("0", "LAST_LOGIN_CODE", usercode);
						sysParams.add(sy);
					}
					if(StringUtils.isNotBlank(UserID)){
						SharedPreferencesUtil.putString("LOGIN_USER_ID", UserID);
						SystemParamsBean sy = new SystemParamsBean("0", "LOGIN_USER_ID", UserID);
						sysParams.add(sy);
					}
					if(StringUtils.isNotBlank(UserName)){
						SharedPreferencesUtil.putString("LOGIN_USER_NAME", UserName);
						SystemParamsBean sy = new SystemParamsBean("0", "LOGIN_USER_NAME", UserName);
						sysParams.add(sy);
					}
					if(StringUtils.isNotBlank(userPassword)){
						SharedPreferencesUtil.putString("LOGIN_USER_PASSWORD", storeid);
						SystemParamsBean sy = new SystemParamsBean("0", "LOGIN_USER_PASSWORD", userPassword);
						sysParams.add(sy);
					}
					if(StringUtils.isNotBlank(devicecode)){
						SharedPreferencesUtil.putString("KEY_DEVICECODE", devicecode);
						SystemParamsBean sy = new SystemParamsBean("0", "KEY_DEVICECODE", devicecode);
						sysParams.add(sy);
					}
					// From here on, the presence of the key decides, so an empty value is still
					// stored.
					if(data.containsKey("acctype")){
						SharedPreferencesUtil.putString("LESHUAACCOUNT", data.getString("acctype"));
						SystemParamsBean sy = new SystemParamsBean("0", "LESHUAACCOUNT", data.getString("acctype"));
						sysParams.add(sy);
					}
					if(data.containsKey("storecode")){
						SharedPreferencesUtil.putString("LOGIN_STORE_CODE", data.getString("storecode"));
						SystemParamsBean sy = new SystemParamsBean("0", "LOGIN_STORE_CODE", data.getString("storecode"));
						sysParams.add(sy);
					}
					if(data.containsKey("mindiscount")){
						SharedPreferencesUtil.putString("MIN_DISCOUNT", data.getString("mindiscount"));
						SystemParamsBean sy = new SystemParamsBean("0", "MIN_DISCOUNT", data.getString("mindiscount"));
						sysParams.add(sy);
					}
					// The store name goes only to the parameter table, not to SharedPreferences.
					if(data.containsKey("storename")){
						SystemParamsBean sy = new SystemParamsBean("0", "LAST_LOGIN_STORE_NAME", data.getString("storename"));
						sysParams.add(sy);
					}
					if(data.containsKey("parentstoreid")){
						SharedPreferencesUtil.putString("LAST_LOGIN_PARENT_STORE_ID", data.getString("parentstoreid"));
						SystemParamsBean sy = new SystemParamsBean("0", "LAST_LOGIN_PARENT_STORE_ID", data.getString("parentstoreid"));
						sysParams.add(sy);
					}
					if(data.containsKey("LastOrderNo")){
						SharedPreferencesUtil.putString("LAST_BILLMAXNO", data.getString("LastOrderNo"));
						SystemParamsBean sy = new SystemParamsBean("0", "LAST_BILLMAXNO", data.getString("LastOrderNo"));
						sysParams.add(sy);
					}
					if(data.containsKey("userid")){
						SharedPreferencesUtil.putString("LAST_LOGIN_USERID", data.getString("userid"));
						SystemParamsBean sy = new SystemParamsBean("0", "LAST_LOGIN_USERID", data.getString("userid"));
						sysParams.add(sy);
					}
					// From here on, a missing key clears the preference to an empty string, so a
					// value from a previous login does not stay; the table entry is simply not
					// added.
					if(data.containsKey("terminalkey")){
						SharedPreferencesUtil.putString("TERMINAL_KEY", data.getString("terminalkey"));
						SystemParamsBean sy = new SystemParamsBean("0", "TERMINAL_KEY", data.getString("terminalkey"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("TERMINAL_KEY", "");
					}
					if(data.containsKey("terminalsn")){
						SharedPreferencesUtil.putString("TERMINAL_SN", data.getString("terminalsn"));
						SystemParamsBean sy = new SystemParamsBean("0", "TERMINAL_SN", data.getString("terminalsn"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("TERMINAL_SN", "");
					}
					if(data.containsKey("cashierauthority")){
						SharedPreferencesUtil.putString("CASHIER_AUTHORITY", data.getString("cashierauthority"));
						SystemParamsBean sy = new SystemParamsBean("0", "CASHIER_AUTHORITY", data.getString("cashierauthority"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "");
					}
					
					if(data.containsKey("vipmoney")){
						SharedPreferencesUtil.putString("Member_Card_Using_ornot", data.getString("vipmoney"));
						SystemParamsBean sy = new SystemParamsBean("0", "Member_Card_Using_ornot", data.getString("vipmoney"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("Member_Card_Using_ornot", "");
					}
					
					// EXPIRETIME is what expireTime() reads; when the key is missing it is
					// cleared, and expireTime() then lets login through.
					if(data.containsKey("expiretime")){
						SharedPreferencesUtil.putString("EXPIRETIME", data.getString("expiretime"));
						SystemParamsBean sy = new SystemParamsBean("0", "EXPIRETIME", data.getString("expiretime"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("EXPIRETIME", "");
					}
					
					// LOGIN_MOBILE feeds both the quick local login and the quick-mode prefill.
					if(data.containsKey("mobile")){
						SharedPreferencesUtil.putString("LOGIN_MOBILE", data.getString("mobile"));
						SystemParamsBean sy = new SystemParamsBean("0", "LOGIN_MOBILE", data.getString("mobile"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("LOGIN_MOBILE", "");
					}
					
					if(data.containsKey("payinterflag")){
						SharedPreferencesUtil.putString("PAYINTERFLAG", data.getString("payinterflag"));
						SystemParamsBean sy = new SystemParamsBean("0", "PAYINTERFLAG", data.getString("payinterflag"));
						sysParams.add(sy);
					}else{
						SharedPreferencesUtil.putString("PAYINTERFLAG", "");
					}
					// 文案提示
					if (data.containsKey("tips")) {
						Tips = data.getString("tips");
					}
					// All login parameters gathered above are written to the table in this single
					// call.
					systemDB.UpdateSysParams(sysParams);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			if(isOk()){
				// The typed password replaces LOGIN_USER_PASSWORD after every successful online
				// login, and this is the value the local login later compares.
				SharedPreferencesUtil.putString("LOGIN_USER_PASSWORD", userPassword);
				if(StringUtils.isNotBlank(Tips)){
					showToastMsg(Tips);
				}
				String today = DateUtils.getTimeStamp("yyyy-MM-dd");
				// Same order as the local path: a clock set back is reported before expiry, and
				// the home screen opens only when both checks pass.
				if(!judgeLoginTime(today)){
					showToastMsg("当前系统时间错误，请使用正确的系统时间!");
				}else if(!expireTime()){
					showToastMsg("软件使用时间到期，请联系代理商续费!");
				}else{
					startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
					finish();
				}
			}else{
				// A failed login shows the message held from the reply.
				showToastMsg(getMsg());
			}
		}
	}
	
	/**
	 * 判断系统时间是否正确
	 */
	private boolean judgeLoginTime(String today){
		// Passes when no earlier date is stored, as on the first login.
		boolean systemtime = true;
		String lastLoginTime = SharedPreferencesUtil.getString("LASTLOGINTIME", "");
		if(!StringUtils.isBlank(lastLoginTime)){
			// Removing the dashes turns yyyy-MM-dd into an eight-digit yyyyMMdd number, so a later
			// day always gives a larger number; a stored value that is not digits after this makes
			// Long.valueOf throw.
			long dNowTime = Long.valueOf(today.replaceAll("-", ""));
			long dLastTiem = Long.valueOf(lastLoginTime.replaceAll("-", ""));
			// 如果当前日期小于上次登录日期，时间错误
			if (dNowTime < dLastTiem) {
				systemtime = false;
			}
		}
		return systemtime;
	}
	
	/**
	 * 判断使用是否失效
	 */
	private boolean expireTime(){
		// LASTLOGINTIME is only written when this check passes, so judgeLoginTime always compares
		// against the last day that passed.
		boolean succ = true;
		String today = DateUtils.getTimeStamp("yyyy-MM-dd");
		String expireTime = SharedPreferencesUtil.getString("EXPIRETIME", "");
		if (StringUtils.isBlank(expireTime)) {
			SharedPreferencesUtil.putString("LASTLOGINTIME", today);
		} else {
			long dNowTime = Long.valueOf(today.replaceAll("-", ""));
			long dExpTiem = Long.valueOf(expireTime.replaceAll("-", ""));
			// 如果当前日期小于到期日期，可以使用，否则不能使用
			if (dNowTime < dExpTiem) {
				SharedPreferencesUtil.putString("LASTLOGINTIME", today);
			} else {
				// 软件过期，不允许使用
				succ = false;
			}
		}
		return succ;
	}
}
