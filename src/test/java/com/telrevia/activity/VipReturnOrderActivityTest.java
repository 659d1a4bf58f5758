/*
 * Tests the member order list and its return action. A recharge and a card payment are posted
 * straight to the test server, and the order screen is opened from a looked-up member. Records are
 * then returned one at a time, checking the toasts, the list size, the balance and the server's
 * delstatus flag.
 */
package com.telrevia.activity;

import android.widget.ListView;

import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.constant.Net_URL;
import com.telrevia.net.HttpPostClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipReturnOrderActivityTest extends ShopTestSupport {

	double balance() {
		return server.db.getJSONArray("members").getJSONObject(0).getDoubleValue("nowmoney");
	}

	@Test
	public void listsTheMembersRecordsAndReturnsOne() throws Exception {
		// a recharge of 100 (gift 10) and a card payment of 20 taken earlier
		HttpPostClient.sendReqJson(Net_URL.MemberRecharge, new String[] { "json" },
				"{\"membercode\":\"M0001\",\"storeid\":101,\"userid\":7,\"paymethod\":1,\"type\":1,\"ywmoney\":100,\"realmoney\":110,\"sendmoney\":10,\"operatorcode\":\"1001\",\"memo\":\"充值\"}");
		HttpPostClient.sendReqJson(Net_URL.MemberPay, new String[] { "json" },
				"[{\"membercode\":\"M0001\",\"storeid\":\"101\",\"userid\":\"7\",\"billno\":\"0100010001\",\"paymethod\":10,\"type\":3,\"ywmoney\":-20,\"realmoney\":-20,\"sendmoney\":0,\"pwd\":\"111111\",\"memo\":\"00010001\"}]");
		// The recharge credits its real money of 110 and the payment debits 20: 500 + 110 − 20 =
		// 590.
		assertEquals(590.0, balance(), 0.001);

		MemberActivity members = MemberActivityTest.lookUp("M0001");
		members.findViewById(R.id.btn_member_scan).performClick();
		VipReturnOrderActivity orders = next(members, VipReturnOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_member_order);
		// The list loads asynchronously, and its two rows are the recharge and the card payment.
		waitFor(() -> list.getCount() == 2);
		orders.findViewById(R.id.btn_order_return).performClick();
		// Returning with no row selected only shows a prompt.
		assertEquals("请先选择要退货的订单！", toast());

		// Row 1 is the card payment: its text starts with the bill number and ends with the memo
		// and the amount -20.0.
		shadowOfList(list, 1).performClick();
		String row = texts(list.getChildAt(1));
		assertTrue(row, row.startsWith("0100010001\n") && row.endsWith("\n00010001\n-20.0\n"));
		orders.findViewById(R.id.btn_order_return).performClick();
		waitForToast("退货成功！");
		waitFor(() -> list.getCount() == 1);
		// Returning the payment gives back its 20, so 590 + 20 = 610. The server marks that second
		// record deleted.
		assertEquals(610.0, balance(), 0.001);
		assertEquals("1", server.db.getJSONArray("memberRecords").getJSONObject(1).getString("delstatus"));

		shadowOfList(list, 0).performClick();
		// Returning the remaining recharge takes back its 110, so 610 − 110 = 500, after which the
		// list has no orders left.
		orders.findViewById(R.id.btn_order_return).performClick();
		waitForToast("该会员没有订单！");
		assertEquals(500.0, balance(), 0.001);
	}

	/**
	 * populateItems makes the shadow lay out the adapter's rows, so getChildAt can return a row
	 * without a real layout pass.
	 */
	static android.view.View shadowOfList(ListView list, int position) {
		org.robolectric.Shadows.shadowOf(list).populateItems();
		return list.getChildAt(position);
	}
}
