/*
 * Tests of MemberActivity, reached through the home page's member tile: lookup by a typed code,
 * reporting a card lost and reopening it through confirm dialogs, and lookup by a card on the
 * reader. The static helpers openMembers and lookUp take a test to the screen, and member(code)
 * reads the record in server.db to see the status the screen changed.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;
import com.telrevia.ShopTestSupport;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sunmi.payservicelib.SunmiPayService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest extends ShopTestSupport {

	/** Logs in, opens the home page and its member tile. */
	static MemberActivity openMembers() throws Exception {
		// The login comes first because the home page is built after it.
		loginAsCashier();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_member).performClick();
		return next(home, MemberActivity.class);
	}

	/** Looks a member up by the code typed on the member screen. */
	static MemberActivity lookUp(String code) throws Exception {
		final MemberActivity members = openMembers();
		((TextView) members.findViewById(R.id.et_member_query)).setText(code);
		members.findViewById(R.id.btn_member_query).performClick();
		// The code field is polled, since it fills only when the lookup answers.
		waitFor(() -> text(members, R.id.tv_member_code_info).length() > 0);
		return members;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the seeded members linearly and returns null when no code matches. Callers
	 * dereference the result directly.
	 */
	JSONObject member(String code) {
		for (Object o : server.db.getJSONArray("members")) {
			if (code.equals(((JSONObject) o).getString("code"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void looksUpByCodeReportsLostAndReopens() throws Exception {
		MemberActivity members = openMembers();
		// A query with the field empty gives only a toast, and no lookup runs.
		members.findViewById(R.id.btn_member_query).performClick();
		assertEquals("请输入会员号!", toast());
		((TextView) members.findViewById(R.id.et_member_query)).setText("M0001");
		members.findViewById(R.id.btn_member_query).performClick();
		waitFor(() -> text(members, R.id.tv_member_name_info).length() > 0);
		assertEquals("张三", text(members, R.id.tv_member_name_info));
		assertEquals("500.0", text(members, R.id.tv_member_money_info));
		assertEquals("13900000001", text(members, R.id.tv_member_phone_info));

		// Confirming the lost dialog sets the server record's status to "1". A later query of the
		// same code is then refused with a toast instead of showing the member.
		members.findViewById(R.id.btn_member_lost).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitForToast("挂失成功");
		assertEquals("1", member("M0001").getString("status"));
		members.findViewById(R.id.btn_member_query).performClick();
		waitForToast("会员卡已挂失");

		// Reopening through its confirm dialog sets the status back to "0".
		members.findViewById(R.id.btn_member_open).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitForToast("重新开通成功");
		assertEquals("0", member("M0001").getString("status"));
	}

	@Test
	public void looksUpByTheCardOnTheReader() throws Exception {
		// MACH_TYPE 3 makes the screen read members from cards presented to SunmiPayService, as in
		// the payment tests.
		SharedPreferencesUtil.putString("MACH_TYPE", "3");
		MemberActivity members = openMembers();
		byte[] block = new byte[16];
		System.arraycopy(new byte[] { 0, 0, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5 }, 0, block, 0, 6);
		// Bytes 6 to 15 get the 0xFF end mark after the six data bytes.
		for (int i = 6; i < block.length; i++) {
			block[i] = (byte) 0xFF;
		}
		SunmiPayService.presentCard(new PayCardInfo(5, block));
		waitFor(() -> text(members, R.id.tv_member_name_info).length() > 0);
		// The number read from the card fills the query field, and the lookup runs without the
		// query button. The card number differs from member code M0002.
		assertEquals("B2C3D4E5", text(members, R.id.et_member_query));
		assertEquals("李四", text(members, R.id.tv_member_name_info));
		assertEquals("M0002", text(members, R.id.tv_member_code_info));
	}

	@Test
	public void aCardBlockWithoutTheEndMarkReadsNoNumberAndTheNextCardIsRead() throws Exception {
		SharedPreferencesUtil.putString("MACH_TYPE", "3");
		MemberActivity members = openMembers();
		byte[] unmarked = new byte[16];
		System.arraycopy(new byte[] { 0, 0, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5 }, 0, unmarked, 0, 6);
		SunmiPayService.presentCard(new PayCardInfo(5, unmarked));
		// idle runs the queued main-thread work. The query field stays empty because the block has
		// no end mark.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(members, R.id.et_member_query));
		// The clone keeps the same six data bytes, so the second card differs only by the end
		// mark. That proves a read still succeeds after a card without one.
		byte[] block = unmarked.clone();
		for (int i = 6; i < block.length; i++) {
			block[i] = (byte) 0xFF;
		}
		SunmiPayService.presentCard(new PayCardInfo(5, block));
		waitFor(() -> text(members, R.id.tv_member_name_info).length() > 0);
		assertEquals("M0002", text(members, R.id.tv_member_code_info));
	}
}
