/*
 * Shows a two-button confirmation dialog whose title, message and button labels are applied in
 * onCreate once the layout exists. Either button dismisses the dialog, then reports CANCEL or SURE
 * to the optional listener. The countdown constructor instead starts a timer that relabels the
 * confirm button each second and closes the dialog at the end.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.StringUtils;

public class ShiftDialog extends BaseDialog {
	TextView titleTv, tipsTv;
	Button cancelBtn, sureBtn;
	IDialogListener listener;
	/**
	 * Seconds before auto-close, read only when isDownClose is set, which only the countdown
	 * constructor does.
	 */
	int downcnt = 0;
	boolean isDownClose = false;
	String title, msg, btn1, btn2;

	public ShiftDialog(Context context, String title, String msg,
			IDialogListener lis) {
		super(context);
		this.setCancelable(true);
		this.listener = lis;
		this.title = title;
		this.msg = msg;
	}

	public ShiftDialog(Context context, String title, String msg, int downcnt,
			IDialogListener lis) {
		super(context);
		this.setCancelable(true);
		this.isDownClose = true;
		this.listener = lis;
		this.downcnt = downcnt;
		this.title = title;
		this.msg = msg;
	}

	public ShiftDialog(Context context, String title, String msg,
			String btn1txt, String btn2txt, IDialogListener lis) {
		super(context);
		// Back key cannot close this variant, so the user must press one of the labelled buttons.
		this.setCancelable(false);
		this.listener = lis;
		this.btn1 = btn1txt;
		this.btn2 = btn2txt;
		this.title = title;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, whose lookups would otherwise find nothing, and
		// fillContent runs last because it writes into those views.
		this.setContentView(R.layout.shift_dialog);
		this.initViews();
		this.initEvents();
		this.fillContent();
	}

	public void initViews() {
		cancelBtn = (Button) this.findViewById(R.id.cancel_btn);
		sureBtn = (Button) this.findViewById(R.id.sure_btn);
		titleTv = (TextView) this.findViewById(R.id.title_content_tv);
		tipsTv = (TextView) this.findViewById(R.id.tips_content_tv);
	}

	public void fillContent() {
		if (StringUtils.isNotBlank(title))
			titleTv.setText(title);
		// A blank message clears the text, while a blank title or button label leaves the layout's
		// own text.
		if (StringUtils.isNotBlank(msg))
			tipsTv.setText(msg);
		else
			tipsTv.setText("");
		if (StringUtils.isNotBlank(btn1))
			cancelBtn.setText(btn1);
		if (StringUtils.isNotBlank(btn2))
			sureBtn.setText(btn2);
		if (this.isDownClose)
			new DownCount(downcnt * 1000).start();
	}

	public void initEvents() {
		this.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShiftDialog.this.dismiss();
						if (ShiftDialog.this.listener != null) {
							ShiftDialog.this.listener
									.onSelect(getContext(), IDialogEvent.CANCEL);
						}
					}
				});
		this.findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShiftDialog.this.dismiss();
						if (ShiftDialog.this.listener != null) {
							ShiftDialog.this.listener
									.onSelect(getContext(), IDialogEvent.SURE);
						}
					}
				});
	}

	class DownCount extends CountDownTimer {

		DownCount(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so a tick at 4999 ms shows 4; this
			// overwrites any custom confirm label.
			sureBtn.setText("确定(" + millisUntilFinished / 1000 + ")秒后关闭");
		}

		@Override
		public void onFinish() {
			// Timeout closes the dialog without calling the listener.
			ShiftDialog.this.dismiss();
		}
	}
}
