/*
 * Checks that saving the settings screen stores each choice under the preference keys other code
 * reads, then reopens the screen to see the choices shown again.
 */
package com.telrevia.activity;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void storesWhatTheReadersCompareWithAndShowsItAgain() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((Spinner) setting.findViewById(R.id.sp_mach_type)).setSelection(6);
		((Spinner) setting.findViewById(R.id.sp_pay_way)).setSelection(2);
		((Spinner) setting.findViewById(R.id.sp_pay_set)).setSelection(1);
		((CheckBox) setting.findViewById(R.id.cb_print)).setChecked(true);
		((CheckBox) setting.findViewById(R.id.cb_limit_cash)).setChecked(true);
		((TextView) setting.findViewById(R.id.et_print_number)).setText("2");
		((TextView) setting.findViewById(R.id.et_serialport)).setText("/dev/ttyS1");
		((TextView) setting.findViewById(R.id.et_baudrate)).setText("9600");
		// Saving also closes the screen, which the next assertion checks.
		setting.findViewById(R.id.btn_setting_save).performClick();
		assertTrue(setting.isFinishing());

		// The machine type is read back through the application, while the other values are read
		// as preference strings. The checkboxes are stored as "1", and the spinners store their
		// item text rather than their position.
		assertEquals(6, LakalaApplication.getMachType());
		assertEquals("1", SharedPreferencesUtil.getString("ISPRINTORNOT", ""));
		assertEquals(2, (int) Integer.valueOf(SharedPreferencesUtil.getString("PRINTNUMBER", "1")));
		assertEquals("支付宝", SharedPreferencesUtil.getString("PAY_WAY", "现金"));
		assertEquals("顾客扫描支付二维码", SharedPreferencesUtil.getString("PAY_SET", ""));
		assertEquals("1", SharedPreferencesUtil.getString("IS_LIMIT_CASH", "0"));
		// This key is checked although no control was touched, so its saved value comes from the
		// screen's default.
		assertEquals("0", SharedPreferencesUtil.getString("ISPAYALL", ""));
		assertEquals("/dev/ttyS1", SharedPreferencesUtil.getString("serialport", ""));

		// A new instance reads the stored values back, so matching positions show the saved values
		// round-trip.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(6, ((Spinner) again.findViewById(R.id.sp_mach_type)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.sp_pay_set)).getSelectedItemPosition());
		assertEquals("2", ((TextView) again.findViewById(R.id.et_print_number)).getText().toString());
	}
}
