/*
 * Collects a bank payment code and an amount that can be edited, then passes both to the listener
 * as strings. The dialog cannot be closed with the back key, only with its cancel button, which
 * skips the listener.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.StringUtils;

import java.math.BigDecimal;

public class BankPayDialog extends BaseDialog {
	TextView titleTv;
	EditText payCodeEt;
	EditText amountTv;
	IDialogListener listener;
	String title;
	String hint;
	long amount;
	String storeid;
	String billno;

	public BankPayDialog(Context context, String title, String hint,
						 String billno, long total, IDialogListener listener) {
		super(context);
		this.setCancelable(false);
		this.title = title;
		this.hint = hint;
		this.listener = listener;
		this.amount = total;
		this.billno = billno;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_scan_pay);
		this.initViews();
		this.initEvents();
		this.fillContent();

	}

	public void fillContent() {
		if (StringUtils.isNotBlank(title)) {
			titleTv.setText(title);
		}
		if (StringUtils.isNotBlank(hint)) {
			payCodeEt.setHint(hint);
		}
		// When total is zero or negative, the amount field stays empty and the user has to type
		// the amount in.
		if (amount > 0) {
			// 金额以分为单位，显示时转换为元
			String money = MathUtils.getFormat2(new BigDecimal(amount)
					.multiply(new BigDecimal(0.01)));
			amountTv.setText(money);
			amountTv.setHint(money);
		}
	}

	public void initViews() {
		titleTv = (TextView) this.findViewById(R.id.title_tv);
		amountTv = (EditText) this.findViewById(R.id.amount_tv);
		payCodeEt = (EditText) this.findViewById(R.id.code_et);
	}

	public void initEvents() {
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener receives this typed text, not the amount field set in the
				// constructor.
				String amount = amountTv.getText().toString();
				try {
					// A parse failure and a value of zero or less both show the same toast.
					Double val = Double.parseDouble(amount);
					if (val <= 0) {
						showCustomToast("请输入正确支付金额!");
						return;
					}
				} catch (Exception e) {
					showCustomToast("请输入正确支付金额!");
					return;
				}
				String code = payCodeEt.getText().toString();
				if (StringUtils.isNotBlank(code)) {
					if (listener != null) {
						// Here the listener is called before dismiss, the reverse of the order
						// used in the other dialogs.
						listener.onSelect(getContext(), IDialogEvent.SURE, code,
								amount);
					}
					dismiss();
				} else {
					showCustomToast("请输入银行条码!");
				}
			}
		});
	}
}
