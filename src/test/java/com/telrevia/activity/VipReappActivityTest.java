/*
 * Drives the member-card reissue screen under Robolectric against the test server from
 * ShopTestSupport. It looks up a member, opens the reissue screen, and checks the prompts for an
 * empty new code and for one already in use. It then reissues the card and checks the stored
 * member, a lookup by the old code and the memo of the member record.
 */
package com.telrevia.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipReappActivityTest extends ShopTestSupport {

	@Test
	public void reissuesTheCardUnderANewCode() throws Exception {
		MemberActivity members = MemberActivityTest.lookUp("M0001");
		members.findViewById(R.id.btn_member_reapp).performClick();
		// The reissue button first shows a confirmation dialog, and pressing its confirm button is
		// what leads to the reissue screen that next() waits for.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		VipReappActivity reapp = next(members, VipReappActivity.class);
		assertEquals("M0001", MemberActivityTest.text(reapp, R.id.et_reapp_oldcode));
		reapp.findViewById(R.id.tv_vipreapp_sure).performClick();
		assertEquals("请输入新的会员卡账号", toast());

		((TextView) reapp.findViewById(R.id.et_reapp_newcode)).setText("M0002");
		reapp.findViewById(R.id.tv_vipreapp_sure).performClick();
		waitForToast("新会员卡号已被使用");
		((TextView) reapp.findViewById(R.id.et_reapp_newcode)).setText("M0009");
		reapp.findViewById(R.id.tv_vipreapp_sure).performClick();
		waitFor(reapp::isFinishing);
		// The member keeps its starting balance of 500 through the reissue, and only its code
		// changes to the new one.
		JSONObject member = server.db.getJSONArray("members").getJSONObject(0);
		assertEquals("M0009", member.getString("code"));
		assertEquals(500.0, member.getDoubleValue("nowmoney"), 0.001);

		((TextView) members.findViewById(R.id.et_member_query)).setText("M0001");
		members.findViewById(R.id.btn_member_query).performClick();
		waitForToast("会员不存在");
		assertTrue(server.db.getJSONArray("memberRecords").getJSONObject(0).getString("memo").contains("补办"));
	}
}
