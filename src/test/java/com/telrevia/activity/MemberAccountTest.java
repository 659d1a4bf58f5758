/*
 * Tests of MemberAccount, the stored-value card payment screen, reached through the sales screen
 * and the checkout. payByCard drives that whole path, and open rebuilds each started activity from
 * its intent after a trip through a Parcel. The tests then give a member code, either typed or
 * from a card presented to SunmiPayService. They check the amount due at the member's price, the
 * password and balance checks, and the sales and member records written to server.db.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.dialog.SetMemberDialog;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import sunmi.payservicelib.SunmiPayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberAccountTest extends ShopTestSupport {

	/** Logs in, rings up one of the goods (by its code) on the sales screen, checks out and presses 储值卡. */
	MemberAccount payByCard(String code) throws Exception {
		// A null member skips the member dialog, so the member is entered on the payment screen
		// instead.
		return payByCard(code, null);
	}

	/** As payByCard(code), with the member (if one is given) set on the sale before the checkout. */
	MemberAccount payByCard(String code, String member) throws Exception {
		loginAsCashier();
		BusinessActivity business = openSalesScreen();
		((TextView) business.findViewById(R.id.et_business_search)).setText(code);
		// Moves the main-looper clock on by 700 ms so that work posted with a delay after typing
		// runs. The grid is then polled until it holds exactly the one goods matching the code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		GridView grid = (GridView) business.findViewById(R.id.gv_goods_details);
		waitFor(() -> grid.getChildCount() == 1);
		// Clicking the cell's container adds that goods to the sale.
		grid.getChildAt(0).findViewById(R.id.ll_container).performClick();
		if (member != null) {
			business.findViewById(R.id.tv_setmember).performClick();
			SetMemberDialog dialog = (SetMemberDialog) ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.et_querymemberinfo)).setText(member);
			dialog.findViewById(R.id.btn_querymemberinfo).performClick();
			// Waits until the dialog's query answer shows the same code, and only then attaches
			// the member to the sale.
			waitFor(() -> member.equals(((TextView) dialog.findViewById(R.id.tv_membercode)).getText().toString()));
			dialog.findViewById(R.id.btn_setmember).performClick();
		}
		business.findViewById(R.id.iv_account).performClick();
		// open is used instead of next so that the extras pass through a Parcel, as they do on a
		// device.
		OrderAccountActivity checkout = open(business, OrderAccountActivity.class);
		checkout.findViewById(R.id.btn_member_pay).performClick();
		return open(checkout, MemberAccount.class);
	}

	/** Opens the screen the activity started last with its extras copied through a parcel, as Android hands them over. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// peek leaves the intent queued. The class check fails early, naming both classes, if a
		// different screen was started.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Writing the intent out and reading it back after rewinding to position 0 builds a new
		// Intent. Without setDataPosition(0), reading would start at the end of the written data.
		// Extras that cannot be parcelled fail here.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	static String text(MemberAccount account, int id) {
		return ((TextView) account.findViewById(id)).getText().toString();
	}

	/**
	 * Indexes the seeded members array in server.db. Index 0 is M0001, with password 111111 in
	 * these tests.
	 */
	JSONObject member(int index) {
		return server.db.getJSONArray("members").getJSONObject(index);
	}

	@Test
	public void paysByStoredValueAtMemberPricesAndUploadsTheSale() throws Exception {
		MemberAccount account = payByCard("6901004");
		((TextView) account.findViewById(R.id.et_vip_code)).setText("M0001");
		account.findViewById(R.id.btn_sure).performClick();
		// et_vip_nowamt fills once the member lookup answers. The amount due is read only after
		// that, because it depends on the member.
		waitFor(() -> text(account, R.id.et_vip_nowamt).length() > 0);
		assertEquals("6.00", text(account, R.id.et_vip_disaccount_money));
		((TextView) account.findViewById(R.id.et_vip_password)).setText("111111");
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		waitForToast("储值卡付款成功！");
		assertTrue(account.isFinishing());
		assertTrue(OrderAccountActivity.instance.isFinishing());
		// The balance after paying is 494.0, which is 500.0 less the 6.00 paid.
		assertEquals(494.0, member(0).getDoubleValue("nowmoney"), 0.001);
		JSONObject sale = server.db.getJSONArray("sales").getJSONObject(0);
		assertEquals(10, sale.getIntValue("paytype"));
		assertEquals(6.0, sale.getDoubleValue("total"), 0.001);
		assertEquals("6901004", sale.getJSONArray("relaList").getJSONObject(0).getString("shopcode"));
		// The member record stores the debit as a negative amount, -6.0 for the 6.00 sale.
		assertEquals("-6.0", server.db.getJSONArray("memberRecords").getJSONObject(0).getString("ywmoney"));
	}

	@Test
	public void discountMemberPriceWrongPasswordAndShortBalanceAreRefused() throws Exception {
		// Member 1's balance is lowered to 5.0 before the flow starts, so it is below the 5.85
		// this member owes.
		member(1).put("nowmoney", 5.0);
		// The card tests set MACH_TYPE to 3 before presenting a card to SunmiPayService.
		SharedPreferencesUtil.putString("MACH_TYPE", "3");
		MemberAccount account = payByCard("6901004");
		// The 16-byte block is filled with 0xFF, and then its first six bytes are overwritten. The
		// 0xFF tail is what the last test's name calls the end mark.
		byte[] block = new byte[16];
		Arrays.fill(block, (byte) 0xFF);
		System.arraycopy(new byte[] { 0, 0, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5 }, 0, block, 0, 6);
		SunmiPayService.presentCard(new PayCardInfo(5, block));
		waitFor(() -> "B2C3D4E5".equals(text(account, R.id.et_vip_code)));
		account.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> text(account, R.id.et_vip_nowamt).length() > 0);
		// The same goods costs 5.85 for this member and 6.00 for member 0.
		assertEquals("5.85", text(account, R.id.et_vip_disaccount_money));

		// Three refusals come in order: no password, then 111111 (member 0's password) as the
		// wrong one, and only with the right 222222 the balance check. 5.0 is below 5.85.
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		assertEquals("请输入会员密码", toast());
		((TextView) account.findViewById(R.id.et_vip_password)).setText("111111");
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		assertEquals("会员密码错误", toast());
		((TextView) account.findViewById(R.id.et_vip_password)).setText("222222");
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		waitForToast("会员余额不足");
		// After the refusal the screen stays open, the balance is still 5.0 and no sale was
		// stored.
		assertFalse(account.isFinishing());
		assertEquals(5.0, member(1).getDoubleValue("nowmoney"), 0.001);
		assertTrue(server.db.getJSONArray("sales") == null || server.db.getJSONArray("sales").isEmpty());
	}

	@Test
	public void aMemberSetOnTheSaleIsDebitedOnceWithTheOperatorCode() throws Exception {
		// The member is set on the sale, so this screen opens already knowing the member and no
		// code is entered.
		MemberAccount account = payByCard("6901004", "M0001");
		TextView amount = (TextView) account.findViewById(R.id.et_vip_disaccount_money);
		String due = amount.getText().toString();
		// The amount due is kept so that it can be put back after the empty-amount check.
		amount.setText("");
		((TextView) account.findViewById(R.id.et_vip_password)).setText("111111");
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		assertEquals("请输入扣款金额", toast());
		amount.setText(due);
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		waitForToast("储值卡付款成功！");
		// After success the sure button is disabled, and exactly one member record exists.
		assertFalse(account.findViewById(R.id.tv_viprecharge_sure).isEnabled());
		assertEquals(1, server.db.getJSONArray("memberRecords").size());
		// operatorcode is the logged-in cashier code 1001, the code the login test sees in
		// LAST_LOGIN_CODE.
		assertEquals("1001", server.db.getJSONArray("memberRecords").getJSONObject(0).getString("operatorcode"));
	}

	@Test
	public void aCardBlockWithoutTheEndMarkReadsNoNumber() throws Exception {
		SharedPreferencesUtil.putString("MACH_TYPE", "3");
		MemberAccount account = payByCard("6901004");
		// The same six bytes without the 0xFF tail leave zeros after them. Idling runs the posted
		// card work, and the code field stays empty.
		byte[] block = new byte[16];
		System.arraycopy(new byte[] { 0, 0, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5 }, 0, block, 0, 6);
		SunmiPayService.presentCard(new PayCardInfo(5, block));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(account, R.id.et_vip_code));
	}
}
