/*
 * Tests member-card recharge across its payment paths. Cash recharge uses a gift amount fetched by
 * the send button. Scanned-code payment goes through ScanPayDialog and completes only while
 * LePos.paid is set, and bank-card payment goes through BankPayDialog. The cash-check screen then
 * totals the recharges per method. Other tests cover the role and terminal-switch checks, the
 * exact cents shown in both payment dialogs, and that closing a polling scan dialog leaves no
 * timer thread alive. balance() reads the server's store, so every amount checked is what the
 * server holds, not what the screen shows.
 */
package com.telrevia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.lakala.shouqian.LePos;
import com.telrevia.ShopTestSupport;
import com.telrevia.dialog.BankPayDialog;
import com.telrevia.dialog.ScanPayDialog;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipRechargeActivityTest extends ShopTestSupport {

	/**
	 * Reads nowmoney of the first entry in the server's members array, so the tests rely on M0001
	 * being that entry.
	 */
	double balance() {
		return server.db.getJSONArray("members").getJSONObject(0).getDoubleValue("nowmoney");
	}

	@Test
	public void rechargesInCashWithTheGiftByScannedCodeAndByBankCardAndTheCashCheckCountsThem() throws Exception {
		MemberActivity members = MemberActivityTest.lookUp("M0001");
		members.findViewById(R.id.btn_member_recharge).performClick();
		final VipRechargeActivity recharge = next(members, VipRechargeActivity.class);
		assertEquals("500.0", MemberActivityTest.text(recharge, R.id.et_vip_money));

		((TextView) recharge.findViewById(R.id.et_vip_rechargemoney)).setText("100");
		recharge.findViewById(R.id.btn_send).performClick();
		// The gift amount arrives asynchronously, so the test polls until a 100 recharge shows a
		// gift of 10 before confirming.
		waitFor(() -> "10".equals(MemberActivityTest.text(recharge, R.id.et_vip_givemoney)));
		recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("会员卡充值成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A cash recharge adds both the amount and the gift: 500 + 100 + 10 = 610.
		assertEquals(610.0, balance(), 0.001);

		((TextView) recharge.findViewById(R.id.et_vip_rechargemoney)).setText("50");
		recharge.findViewById(R.id.btn_send).performClick();
		// At 50 the gift is 0, so each later scanned or card payment adds exactly 50.
		waitFor(() -> "0".equals(MemberActivityTest.text(recharge, R.id.et_vip_givemoney)));
		((RadioButton) recharge.findViewById(R.id.rb_zhifubao)).setChecked(true);
		recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
		Dialog scan = ShadowDialog.getLatestDialog();
		assertTrue(scan instanceof ScanPayDialog);
		assertEquals("50.00", ((TextView) scan.findViewById(R.id.amount_tv)).getText().toString());
		((TextView) scan.findViewById(R.id.code_et)).setText("280000000000000001");
		// With LePos.paid left false the scanned payment does not complete, so the dialog closes
		// but the balance stays at 610.
		scan.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> !scan.isShowing());
		assertEquals(610.0, balance(), 0.001);

		// While LePos.paid is set the scanned payment completes. The flag is cleared in finally so
		// a failed wait cannot leave it set for later tests.
		LePos.paid = true;
		try {
			((RadioButton) recharge.findViewById(R.id.rb_weixin)).setChecked(true);
			recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
			Dialog paid = ShadowDialog.getLatestDialog();
			((TextView) paid.findViewById(R.id.code_et)).setText("130000000000000001");
			paid.findViewById(R.id.sure_btn).performClick();
			waitFor(() -> balance() > 610.0);
		} finally {
			LePos.paid = false;
		}
		// The completed scanned payment adds 50: 610 + 50 = 660.
		assertEquals(660.0, balance(), 0.001);

		((RadioButton) recharge.findViewById(R.id.rb_bankcard)).setChecked(true);
		recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
		Dialog bank = ShadowDialog.getLatestDialog();
		assertTrue(bank instanceof BankPayDialog);
		((TextView) bank.findViewById(R.id.code_et)).setText("6222000011112222");
		bank.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> balance() > 660.0);
		// A bank-card payment adds another 50, 660 + 50 = 710, with no need for LePos.paid.
		assertEquals(710.0, balance(), 0.001);

		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_cashcheck).performClick();
		CashCheckActivity check = next(home, CashCheckActivity.class);
		check.findViewById(R.id.tv_cashier_check).performClick();
		// The check screen's recharge total is 200, which is 100 cash + 50 bank card + 50 via
		// rb_weixin. The gift and the scanned payment that never completed are not counted.
		waitFor(() -> "200.0".equals(MemberActivityTest.text(check, R.id.tv_cashier_check_recharge)));
		assertEquals("100.0", MemberActivityTest.text(check, R.id.tv_cash_recharge));
		assertEquals("50.0", MemberActivityTest.text(check, R.id.tv_bankcard_recharge));
		assertEquals("50.0", MemberActivityTest.text(check, R.id.tv_weixin_recharge));
	}

	@Test
	public void rechargeNeedsTheRoleAndTheTerminalSwitch() throws Exception {
		MemberActivity members = MemberActivityTest.lookUp("M0001");
		// An authority list without 14 makes the recharge button refuse with a toast, and the
		// screen never opens. The second case, with just 14, lets it open.
		SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "4,10,11");
		members.findViewById(R.id.btn_member_recharge).performClick();
		assertEquals("当前操作员没有储卡充值的权限！", toast());

		SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "14");
		// With Member_Card_Using_ornot at 0 the screen opens but confirming is refused, so the
		// balance stays at 500.
		SharedPreferencesUtil.putString("Member_Card_Using_ornot", "0");
		members.findViewById(R.id.btn_member_recharge).performClick();
		VipRechargeActivity recharge = next(members, VipRechargeActivity.class);
		((TextView) recharge.findViewById(R.id.et_vip_rechargemoney)).setText("50");
		((RadioButton) recharge.findViewById(R.id.rb_bankcard)).setChecked(true);
		recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
		assertEquals("后台已经设置此终端不能充值会员卡", toast());
		assertEquals(500.0, balance(), 0.001);
	}

	@Test
	public void cardAndScanPaymentsAskForTheExactCents() throws Exception {
		MemberActivity members = MemberActivityTest.lookUp("M0001");
		members.findViewById(R.id.btn_member_recharge).performClick();
		VipRechargeActivity recharge = next(members, VipRechargeActivity.class);
		((TextView) recharge.findViewById(R.id.et_vip_rechargemoney)).setText("1.10");
		((RadioButton) recharge.findViewById(R.id.rb_bankcard)).setChecked(true);
		recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
		Dialog bank = ShadowDialog.getLatestDialog();
		assertTrue(bank instanceof BankPayDialog);
		assertEquals("1.10", ((TextView) bank.findViewById(R.id.amount_tv)).getText().toString());
		((RadioButton) recharge.findViewById(R.id.rb_weixin)).setChecked(true);
		recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
		Dialog scan = ShadowDialog.getLatestDialog();
		assertTrue(scan instanceof ScanPayDialog);
		assertEquals("1.10", ((TextView) scan.findViewById(R.id.amount_tv)).getText().toString());
	}

	/** The dialog's live timer threads (java.util.Timer names them "Timer-n"). */
	static java.util.Set<Thread> timers() {
		java.util.Set<Thread> timers = new java.util.HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** Presses 确定 n times while the gateway takes the order; the payment then never completes, and its answers start the polling. */
	static void payButNeverComplete(Dialog scan, int presses) throws Exception {
		LePos.paid = true;
		try {
			for (int i = 0; i < presses; i++) {
				scan.findViewById(R.id.sure_btn).performClick();
				Thread.sleep(500); // the order is taken; its answer waits on the main looper
			}
		} finally {
			LePos.paid = false;
		}
		// The main looper is idled only after the flag is cleared, so the queued answers run while
		// the payment is no longer completing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The cashier closes the Alipay dialog while it polls a payment that never completes (once, or after a second try): no timer lives on. */
	@Test
	public void scanPayDialogClosedWhilePollingLeavesNoTimer() throws Exception {
		MemberActivity members = MemberActivityTest.lookUp("M0001");
		members.findViewById(R.id.btn_member_recharge).performClick();
		final VipRechargeActivity recharge = next(members, VipRechargeActivity.class);
		((TextView) recharge.findViewById(R.id.et_vip_rechargemoney)).setText("50");
		recharge.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "0".equals(MemberActivityTest.text(recharge, R.id.et_vip_givemoney)));
		((RadioButton) recharge.findViewById(R.id.rb_zhifubao)).setChecked(true);
		// The second pass presses confirm twice in one dialog, which covers a retry that could
		// start a second poll.
		for (int presses = 1; presses <= 2; presses++) {
			// Timer threads alive before the dialog opens are the baseline, so any extra one
			// belongs to this dialog.
			final java.util.Set<Thread> before = timers();
			recharge.findViewById(R.id.tv_viprecharge_sure).performClick();
			Dialog scan = ShadowDialog.getLatestDialog();
			((TextView) scan.findViewById(R.id.code_et)).setText("280000000000000001");
			payButNeverComplete(scan, presses);
			// Proves that polling began: at least one timer thread now exists that was not in the
			// baseline.
			org.junit.Assert.assertFalse(before.containsAll(timers()));
			scan.findViewById(R.id.cancel_btn).performClick();
			// After cancel, every new timer must end. waitFor allows the thread time to stop.
			waitFor(() -> before.containsAll(timers()));
		}
		// No payment completed in either pass, so the balance is still the starting 500.
		assertEquals(500.0, balance(), 0.001);
	}
}
