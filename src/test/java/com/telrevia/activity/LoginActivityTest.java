/*
 * Robolectric tests of LoginActivity covering quick login, normal login with a merchant number,
 * the order of the empty-field checks, the offline check against the stored account, and which
 * terminal values a later login overwrites. Results are read from SharedPreferencesUtil, the
 * application object, the local databases and server.db.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.db.UserDB;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ShopTestSupport {

	@Test
	public void quickLoginStoresTheSessionThenTheExpiryCheckRefuses() throws Exception {
		// The activity returned is the login screen. No next started activity means the session
		// was stored but no screen opened after the expiry refusal.
		Activity login = loginAsCashier();
		assertEquals("101", SharedPreferencesUtil.getString("LOGIN_USER_STOREID", ""));
		assertEquals("1001", SharedPreferencesUtil.getString("LAST_LOGIN_CODE", ""));
		assertEquals("123456", SharedPreferencesUtil.getString("LOGIN_USER_PASSWORD", ""));
		assertEquals("城南便利店", LakalaApplication.getInstance().getStoreName());
		// The store's NegativeStockOper parameter is kept locally under store 101 after the login.
		assertEquals("1", LakalaApplication.getSystemdb().getSysParams("101", "NegativeStockOper"));
		assertEquals("1001", new UserDB(login).getUser("800100", "1001").UserName);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void normalLoginWithMerchantNumber() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// btn_normal switches to the form with the merchant-number field, so et_login_id is
		// checked in this mode.
		login.findViewById(R.id.btn_normal).performClick();
		type(login, R.id.et_login_id, "800100");
		type(login, R.id.et_login_username, "1002");
		type(login, R.id.et_login_userpassword, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The answer arrives asynchronously, so the toast is awaited. The expiry refusal still
		// comes after the user id and cashier rights are saved, as the next two assertions show.
		waitForToast("软件使用时间到期，请联系代理商续费!");
		assertEquals("8", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		assertEquals("4,10,11", SharedPreferencesUtil.getString("CASHIER_AUTHORITY", ""));
	}

	@Test
	public void emptyFieldsAndWrongPassword() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty-field checks run in a fixed order. In quick mode it is the phone, then the
		// password. After switching to normal mode it is the merchant number. et_login_username
		// holds the phone in quick mode and the user code in normal mode.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", toast());
		type(login, R.id.et_login_username, "13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户密码", toast());
		login.findViewById(R.id.btn_normal).performClick();
		// The merchant field is emptied explicitly, so that the merchant-number check is the one
		// that fires.
		type(login, R.id.et_login_id, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入商户号", toast());
		type(login, R.id.et_login_id, "800100");
		type(login, R.id.et_login_username, "1001");
		type(login, R.id.et_login_userpassword, "000000");
		login.findViewById(R.id.btn_login).performClick();
		// Password 000000 is not 1001's password 123456, so the server answer is refused.
		waitForToast("密码错误");
	}

	@Test
	public void offlineLoginChecksTheStoredAccount() throws Exception {
		Activity login = loginAsCashier();
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. Login then goes through a confirm
		// dialog and checks the account stored by the earlier quick login.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(login, R.id.et_login_userpassword, "999999");
		login.findViewById(R.id.btn_login).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_sure).performClick();
		// 999999 does not match the stored 123456 and is refused. The correct password passes the
		// offline check and reaches the expiry refusal.
		assertEquals("用户名或密码有误!", toast());
		type(login, R.id.et_login_userpassword, "123456");
		login.findViewById(R.id.btn_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("软件使用时间到期，请联系代理商续费!", toast());
	}

	@Test
	public void storeCodeAndTerminalKeysComeFromTheLatestLogin() throws Exception {
		Activity login = loginAsCashier();
		assertEquals("S01", ((BaseActivity) login).getStoreCode());
		assertEquals("a1b2c3d4", SharedPreferencesUtil.getString("TERMINAL_KEY", ""));
		// terminalkey is removed from the server's store record before the second login.
		// TERMINAL_KEY then reads "" while TERMINAL_SN is still set, so the key is overwritten by
		// each login rather than kept from the first one.
		server.db.getJSONObject("store").remove("terminalkey");
		loginAsCashier();
		assertEquals("100010001", SharedPreferencesUtil.getString("TERMINAL_SN", ""));
		assertEquals("", SharedPreferencesUtil.getString("TERMINAL_KEY", ""));
	}

	/**
	 * Sets the text directly with no key events. It works on any TextView subclass, including
	 * EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
