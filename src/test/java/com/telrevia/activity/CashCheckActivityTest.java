/*
 * Robolectric tests of the cash check screen, which totals one cashier's sales in a time window by
 * pay type. Sales are first recorded and uploaded with DealActivityTest.sale, and the screen is
 * then opened through the home page's exit dialog, the path that shows the exit buttons. The
 * figures are read back as one space-separated string and matched against the expected counts and
 * amounts. The tests also move through the calendar popup that sets the window's start and end
 * times.
 */
package com.telrevia.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.dialog.TipsDialog;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.telrevia.activity.DealActivityTest.sale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashCheckActivityTest extends ShopTestSupport {

	/** Opens the cash check as the home page's exit dialog does (params=home). */
	private CashCheckActivity openFromExitDialog() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// Back on the home page shows the exit dialog, and its cancel button opens the cash check.
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		return next(home, CashCheckActivity.class);
	}

	/** The content of the calendar popup the date field opened. */
	private static View popup(CashCheckActivity check, int field) {
		check.findViewById(field).performClick();
		// The popup is found through the application shadow's latest popup window, so a field must
		// be clicked before its content is read.
		return shadowOf(check.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A day cell of the shown month (black), or with day 0 the last cell, which belongs to the month after. */
	private static TextView day(View popup, int day) {
		ViewGroup calendar = (ViewGroup) popup.findViewById(R.id.popupwindow_calendar);
		TextView last = null;
		// Row 0 of the calendar is skipped; day cells are searched from row 1 on.
		for (int row = 1; row < calendar.getChildCount(); row++) {
			ViewGroup days = (ViewGroup) calendar.getChildAt(row);
			for (int col = 0; col < days.getChildCount(); col++) {
				last = (TextView) days.getChildAt(col);
				// Only black cells match, because greyed days of the neighbouring months repeat
				// the same numbers; day 0 never matches, so the last cell visited is returned.
				if (last.getText().toString().equals("" + day) && last.getCurrentTextColor() == Color.BLACK) {
					return last;
				}
			}
		}
		return last;
	}

	private static String month(Calendar c) {
		// Calendar.MONTH counts from 0, hence the + 1 to match the title's month number.
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	private static String figures(CashCheckActivity check) {
		return texts(check.findViewById(R.id.ll_contains_view)).replace('\n', ' ');
	}

	@Test
	public void checksTheShiftsSalesByPayTypeAndClosesTheShift() throws Exception {
		loginAsCashier();
		// A cash sale of two 矿泉水 at 2.00 with 10 tendered: 4.00 in cash and 6.00 change.
		sale(server, 1, 10, "6901001", 2);
		// One 橙汁 at 5.00 on pay type 4, which appears under 微信 in the figures.
		sale(server, 4, 0, "6901003", 1);
		CashCheckActivity check = openFromExitDialog();
		String today = DateUtils.getTimeStamp("yyyy-MM-dd");
		assertTrue(((TextView) check.findViewById(R.id.tv_starttime)).getText().toString().startsWith(today));

		View popup = popup(check, R.id.tv_starttime);
		TextView title = (TextView) popup.findViewById(R.id.popupwindow_calendar_month);
		Calendar c = Calendar.getInstance();
		popup.findViewById(R.id.popupwindow_calendar_last_month).performClick();
		c.add(Calendar.MONTH, -1);
		assertEquals(month(c), title.getText().toString());
		popup.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		c.add(Calendar.MONTH, 1);
		assertEquals(month(c), title.getText().toString());
		day(popup, c.get(Calendar.DAY_OF_MONTH)).performClick();
		popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		// Picking a day sets the start to that day's 00:00.
		assertEquals(today + " 00:00", ((TextView) check.findViewById(R.id.tv_starttime)).getText().toString());

		check.findViewById(R.id.tv_cashier_check).performClick();
		// The recharge figure is filled once the check is done, so the test waits for it before
		// reading.
		waitFor(() -> ((TextView) check.findViewById(R.id.tv_cashier_check_recharge)).length() > 0);
		String shown = figures(check);
		// Two sales, 4.00 + 5.00 = 9.00; the change is shown as its own row but is not added to
		// the total.
		assertTrue(shown, shown.matches("门店 城南便利店 收银员 1001 对账时间 " + today + " .* 现金 1 4\\.00 银行卡 0 0\\.00 支付宝 0 0\\.00 微信 1 5\\.00 "
				+ "储值卡 0 0\\.00 其他 0 0\\.00 找零 1 6\\.00 退货（冲正） 0 0\\.00 合计 2 9\\.00 .*"));

		check.findViewById(R.id.btn_cash_exit).performClick();
		// Exiting records EXITTIME and closes the screen.
		assertTrue(SharedPreferencesUtil.getString("EXITTIME", "").startsWith(today));
		assertTrue(check.isFinishing());
	}

	@Test
	public void countsOnlyThisCashiersSalesInTheWindow() throws Exception {
		login("13800000002", "654321");
		// A sale by the other cashier, which must not appear in this cashier's figures.
		sale(server, 1, 100, "6902003", 1);
		loginAsCashier();
		sale(server, 2, 0, "6901001", 1);
		sale(server, 3, 0, "6901002", 2);
		sale(server, 10, 0, "6902001", 1);
		sale(server, 0, 0, "6902002", 1);
		sale(server, 1, 6.5, "6901004", 1);
		// the whole-order return of the last sale counts as a reversal (its pay type unset: other)
		DealActivity deal = Robolectric.buildActivity(DealActivity.class).setup().get();
		ListView orders = (ListView) deal.findViewById(R.id.lv_deal_orders);
		waitFor(() -> orders.getAdapter().getCount() == 6);
		shadowOf(orders).populateItems();
		orders.getChildAt(0).performClick();
		deal.findViewById(R.id.btn_deal_returnorder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);

		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_cashcheck).performClick();
		// Opened from the home tile rather than the exit dialog, the screen hides the button row.
		assertEquals(View.GONE, next(home, CashCheckActivity.class).findViewById(R.id.ll_btn).getVisibility());
		CashCheckActivity check = openFromExitDialog();
		check.findViewById(R.id.btn_cash_exit).performClick();
		// Exit is refused until a check has been run.
		waitForToast("请先进行对账操作!");
		assertFalse(check.isFinishing());

		check.findViewById(R.id.tv_cashier_check).performClick();
		String shown = figures(check);
		// The sum is 6.50 + 2.00 + 7.00 + 12.00 + 8.50 = 36.00 over six entries, the five sales
		// plus the reversal.
		assertTrue(shown, shown.contains(" 现金 1 6.50 银行卡 1 2.00 支付宝 1 7.00 微信 0 0.00 储值卡 1 12.00 其他 2 8.50 找零 1 -6.50 "
				+ "退货（冲正） 1 -6.50 合计 6 36.00 "));

		// confirming the calendar before a day is picked keeps the time
		String end = ((TextView) check.findViewById(R.id.tv_endtime)).getText().toString();
		popup(check, R.id.tv_endtime).findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		assertEquals(end, ((TextView) check.findViewById(R.id.tv_endtime)).getText().toString());

		// a window the calendar puts last month: a greyed day turns the page, a day of the shown month is picked
		View popup = popup(check, R.id.tv_starttime);
		// Day 0 gives the last cell, a greyed day of the next month, and tapping it turns the page
		// forward.
		day(popup, 0).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		assertEquals(month(c), ((TextView) popup.findViewById(R.id.popupwindow_calendar_month)).getText().toString());
		popup.findViewById(R.id.popupwindow_calendar_last_month).performClick();
		// Two steps back from next month land on last month, where day 1 is picked.
		popup.findViewById(R.id.popupwindow_calendar_last_month).performClick();
		day(popup, 1).performClick();
		popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		popup = popup(check, R.id.tv_endtime);
		day(popup, 28).performClick();
		popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		c.add(Calendar.MONTH, -2);
		// %<tm reuses the same Calendar argument, so the expected end time is last month's 28th at
		// 23:59.
		assertEquals(String.format("%tY-%<tm-28 23:59", c), ((TextView) check.findViewById(R.id.tv_endtime)).getText().toString());
		Thread.sleep(1600);
		check.findViewById(R.id.tv_cashier_check).performClick();
		waitForToast("该时间段无任何交易数据");
		// A window that lies wholly in last month holds none of the sales, so the figures are
		// blanked.
		assertFalse(figures(check).contains("现金 1"));
		// the blanked figures can't make a slip
		check.findViewById(R.id.tv_print).performClick();
		assertEquals("请先进行对账操作！", toast());
	}
}
