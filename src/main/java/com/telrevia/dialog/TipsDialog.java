/*
 * Displays a cancelable message dialog with a title and body, optionally closing itself after a
 * number of seconds shown in a countdown panel. onCreate inflates the layout, binds views and
 * fills text before starting the timer, so ticks always have the countdown view to write to. Every
 * dismissal after creation, by timeout, back key or code, sends DISMISS to the optional listener.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.StringUtils;

public class TipsDialog extends BaseDialog {
	/**
	 * Zero or negative means no timer, and the countdown panel keeps its layout visibility.
	 */
	int downcount = 0;
	String title;
	String content;
	IDialogListener listener;
	private DownCountTask task;
	private LinearLayout downPanel;
	private TextView titleTv;
	private TextView tipsTv;
	private TextView downcountTv;

	public TipsDialog(Context context, String title, String content) {
		super(context);
		this.setCancelable(true);
		this.title = title;
		this.content = content;
	}

	public TipsDialog(Context context, String title, String content,
			int downcount) {
		super(context);
		this.setCancelable(true);
		this.title = title;
		this.content = content;
		this.downcount = downcount;
	}

	public TipsDialog(Context context, String title, String content,
			int downcount, IDialogListener listener) {
		super(context);
		this.setCancelable(true);
		this.title = title;
		this.content = content;
		this.downcount = downcount;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tips);

		initView();
		initEvent();
		fillContent();
		if (downcount > 0) {
			// Seconds become milliseconds, so downcount 3 gives a 3000 ms timer ticking each
			// second.
			task = new DownCountTask(downcount * 1000);
			task.start();
		}
		this.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					// The extra argument is a one-element array holding null, not an empty array.
					listener.onSelect(TipsDialog.this.getContext(),
							IDialogEvent.DISMISS, new Object[] { null });
				}
			}
		});
	}

	public void initView() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		tipsTv = (TextView) findViewById(R.id.tips_tv);
		downPanel = (LinearLayout) this.findViewById(R.id.downcount_panel);
		downcountTv = (TextView) this.findViewById(R.id.downcount_tv);
		if (downcount > 0)//countdown
			downPanel.setVisibility(View.VISIBLE);
	}

	public void fillContent() {
		if (StringUtils.isNotBlank(title))
			titleTv.setText(title);
		if (StringUtils.isNotBlank(content))
			tipsTv.setText(content);

	}

	public void initEvent() {

	}

	class DownCountTask extends CountDownTimer {

		DownCountTask(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining milliseconds are floored to whole seconds, so 2999 shows 2.
			downcountTv.setText("(" + millisUntilFinished / 1000 + "s) 后关闭");
		}

		@Override
		public void onFinish() {
			// The user may close the dialog before the timer ends, so it is dismissed only while
			// still showing.
			if (TipsDialog.this.isShowing())
				TipsDialog.this.dismiss();
		}
	}

}
