/*
 * Shows the stored settings on a form and, on save, writes every control back through
 * SharedPreferencesUtil as strings, then closes. initParams reads each key with a default and maps
 * it into the widgets, and the save listener writes the same keys back: check boxes as "1" or "0",
 * the machine-type spinner as its position, the two payment spinners as their item text. The back
 * button closes without saving.
 */
package com.telrevia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.BaseInit;
import com.telrevia.constant.Constantkey;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;

import java.util.Arrays;

/**
 * 系统设置：保存打印机类型、小票打印、串口、NFC和支付方式等参数
 */
public class SettingActivity extends BaseActivity implements BaseInit {
	private Spinner sp_mach_type;
	private Spinner sp_pay_way;
	private Spinner sp_pay_set;
	private CheckBox cb_print;
	private CheckBox cb_nfc;
	private CheckBox cb_payall;
	private CheckBox cb_limit_cash;
	private CheckBox cb_autopay;
	private EditText et_print_number;
	private EditText et_bluetooth;
	private EditText et_serialport;
	private EditText et_baudrate;
	private Button btn_setting_save;
	private Button btn_setting_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Order matters: initView must find the views first, because initData and initParams
		// dereference those fields.
		initView();
		initData();
		initParams();
	}

	@Override
	public void initView() {
		sp_mach_type = (Spinner) findViewById(R.id.sp_mach_type);
		sp_pay_way = (Spinner) findViewById(R.id.sp_pay_way);
		sp_pay_set = (Spinner) findViewById(R.id.sp_pay_set);
		cb_print = (CheckBox) findViewById(R.id.cb_print);
		cb_nfc = (CheckBox) findViewById(R.id.cb_nfc);
		cb_payall = (CheckBox) findViewById(R.id.cb_payall);
		cb_limit_cash = (CheckBox) findViewById(R.id.cb_limit_cash);
		cb_autopay = (CheckBox) findViewById(R.id.cb_autopay);
		et_print_number = (EditText) findViewById(R.id.et_print_number);
		et_bluetooth = (EditText) findViewById(R.id.et_bluetooth);
		et_serialport = (EditText) findViewById(R.id.et_serialport);
		et_baudrate = (EditText) findViewById(R.id.et_baudrate);
		btn_setting_save = (Button) findViewById(R.id.btn_setting_save);
		btn_setting_back = (Button) findViewById(R.id.btn_setting_back);
	}

	@Override
	public void initData() {
		btn_setting_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_setting_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so a field of only spaces counts as blank and falls back to "1" below.
				String printNumber = et_print_number.getText().toString().trim();
				// Stored as the position index, so reordering the spinner's items changes what a
				// saved value means.
				SharedPreferencesUtil.putString(Constantkey.MACH_TYPE, String.valueOf(sp_mach_type.getSelectedItemPosition()));
				SharedPreferencesUtil.putString(Constantkey.ISPRINTORNOT, cb_print.isChecked() ? "1" : "0");
				SharedPreferencesUtil.putString(Constantkey.PRINTNUMBER, StringUtils.isBlank(printNumber) ? "1" : printNumber);
				SharedPreferencesUtil.putString(Constantkey.BLUETOOTH_EQUIPMENT, et_bluetooth.getText().toString().trim());
				SharedPreferencesUtil.putString(Constantkey.SERIALPORT, et_serialport.getText().toString().trim());
				SharedPreferencesUtil.putString(Constantkey.BAUDRATE, et_baudrate.getText().toString().trim());
				SharedPreferencesUtil.putString(Constantkey.NFC, cb_nfc.isChecked() ? "1" : "0");
				// The cast requires the spinner's items to be Strings; the text, not the position,
				// is saved, and select later looks that text up again.
				SharedPreferencesUtil.putString(Constantkey.PAY_WAY, (String) sp_pay_way.getSelectedItem());
				SharedPreferencesUtil.putString(Constantkey.PAY_SET, (String) sp_pay_set.getSelectedItem());
				SharedPreferencesUtil.putString(Constantkey.ISPAYALL, cb_payall.isChecked() ? "1" : "0");
				SharedPreferencesUtil.putString(Constantkey.IS_LIMIT_CASH, cb_limit_cash.isChecked() ? "1" : "0");
				SharedPreferencesUtil.putString(Constantkey.AUTOPAYMONEY, cb_autopay.isChecked() ? "1" : "0");
				// Every key is written on each save, and the text fields are not checked, so an
				// empty serial port or baud rate is saved as it is.
				showToastMsg("保存成功");
				finish();
			}
		});
	}

	@Override
	public void initParams() {
		// The application's value is used directly as a position index.
		sp_mach_type.setSelection(LakalaApplication.getMachType());
		// Pay way falls back to the text 现金 when nothing is stored; either spinner shows its first
		// item when the stored text is not in its array.
		select(sp_pay_way, R.array.pay_way, SharedPreferencesUtil.getString(Constantkey.PAY_WAY, "现金"));
		select(sp_pay_set, R.array.pay_set, SharedPreferencesUtil.getString(Constantkey.PAY_SET, ""));
		// Only the exact text "1" checks a box, so a missing key or any other stored value leaves
		// it unchecked.
		cb_print.setChecked("1".equals(SharedPreferencesUtil.getString(Constantkey.ISPRINTORNOT, "")));
		cb_nfc.setChecked("1".equals(SharedPreferencesUtil.getString(Constantkey.NFC, "")));
		cb_payall.setChecked("1".equals(SharedPreferencesUtil.getString(Constantkey.ISPAYALL, "")));
		cb_limit_cash.setChecked("1".equals(SharedPreferencesUtil.getString(Constantkey.IS_LIMIT_CASH, "0")));
		cb_autopay.setChecked("1".equals(SharedPreferencesUtil.getString(Constantkey.AUTOPAYMONEY, "")));
		// Print count shows "1" when none was saved, the same fallback the save listener uses for
		// a blank field.
		et_print_number.setText(SharedPreferencesUtil.getString(Constantkey.PRINTNUMBER, "1"));
		et_bluetooth.setText(SharedPreferencesUtil.getString(Constantkey.BLUETOOTH_EQUIPMENT, ""));
		et_serialport.setText(SharedPreferencesUtil.getString(Constantkey.SERIALPORT, ""));
		et_baudrate.setText(SharedPreferencesUtil.getString(Constantkey.BAUDRATE, ""));
	}

	/**
	 * Finds value in the string array and selects its index; e.g. with items {A, B, C}, value "B"
	 * selects 1, while "D" gives indexOf -1 and selects the first item. The array must be the one
	 * backing the spinner, or the index points at a different item.
	 */
	private void select(Spinner spinner, int arrayId, String value) {
		int index = Arrays.asList(getResources().getStringArray(arrayId)).indexOf(value);
		spinner.setSelection(index < 0 ? 0 : index);
	}
}
