/*
 * Robolectric tests of the home screen, where a cashier login is followed by a new, fully set-up
 * HomePageActivity before each test. One test clicks every tile and checks which activity it
 * starts, then follows the data-sync tile through its two dialogs. The other test drives the
 * back-press dialog down both of its buttons.
 */
package com.telrevia.activity;

import android.app.Activity;
import android.app.Dialog;

import com.example.lakala_pos.R;
import com.telrevia.ShopTestSupport;
import com.telrevia.dialog.SynDataDialog;
import com.telrevia.dialog.TipsDialog;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends ShopTestSupport {
	HomePageActivity home;

	/**
	 * Runs before each test, so every test starts with its own home screen. The screen is built
	 * only after the login.
	 */
	@Before
	public void openHome() throws Exception {
		loginAsCashier();
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		// The two arrays are parallel: tiles[i] must start screens[i]. A new tile needs its
		// activity added at the same index.
		int[] tiles = { R.id.iv_business, R.id.iv_member, R.id.iv_stock, R.id.iv_deal, R.id.iv_setting, R.id.iv_cashcheck, R.id.iv_addgoods };
		Class<?>[] screens = { BusinessActivity.class, MemberActivity.class, StockActivity.class, DealActivity.class, SettingActivity.class,
				CashCheckActivity.class, AddGoodsActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// asSubclass turns the Class<?> element into a Class of Activity so the generic helper
			// can take it. It throws ClassCastException if a non-Activity class is listed.
			Activity screen = next(home, screens[i].asSubclass(Activity.class));
			// The simple class name is the assertion message, so a failure names the tile that
			// broke.
			assertFalse(screens[i].getSimpleName(), screen.isFinishing());
		}
		home.findViewById(R.id.iv_datachange).performClick();
		// The sync dialog is checked at once because it is shown on the click itself. The
		// TipsDialog only appears later, so it is polled for.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SynDataDialog);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
	}

	@Test
	public void backAsksToExitOrToCheckTheCash() throws Exception {
		home.onBackPressed();
		// The first back press raises the shift dialog. Its cancel button leads to the cash check,
		// with "home" passed as the params extra.
		Dialog shift = ShadowDialog.getLatestDialog();
		shift.findViewById(R.id.cancel_btn).performClick();
		assertEquals("home", next(home, CashCheckActivity.class).getIntent().getStringExtra("params"));
		// The second back press takes the sure button, which stores EXITTIME starting with today's
		// yyyy-MM-dd date and finishes the home screen.
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
		assertTrue(SharedPreferencesUtil.getString("EXITTIME", "").startsWith(com.telrevia.utils.DateUtils.getTimeStamp("yyyy-MM-dd")));
		assertTrue(home.isFinishing());
	}
}
