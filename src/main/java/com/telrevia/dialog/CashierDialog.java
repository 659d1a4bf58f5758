/*
 * Shows a sale summary with the title, total, amount received and change. It can also close itself
 * after a short countdown.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.utils.StringUtils;

public class CashierDialog extends BaseDialog {
	TextView titleTv;
	TextView totalTv;
	TextView getmoneyTv;
	TextView returnMoneyTv;
	View downPanel =  null;
	TextView downcountTv;
	String  title, total, getMoney, returnMoney;
	int   downcount;
	DownCountTask task;
	public CashierDialog(Context context, String title, String total,
			String getMoney, String returnMoney, int downcount) {
		super(context);
		this.setCancelable(true); // 设置窗口可以按退鍵取消
		this.title = title;
		this.total = total;
		this.getMoney = getMoney;
		this.returnMoney = returnMoney;
		this.downcount = downcount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_cashier_tips);
		this.initViews();
		this.initEvents();
		this.fillContent();
		// The timer runs only for 1 to 9 seconds, but the countdown panel is shown for any
		// positive value. For example, 3 starts a 3000 ms timer.
		if (downcount > 0 && downcount < 10) {
			task = new DownCountTask(downcount * 1000);
			task.start();
		}
	}

	/**
	 * View初始化
	 */
	public void initViews() {
		titleTv = (TextView) this.findViewById(R.id.title_tv);
		totalTv = (TextView) this.findViewById(R.id.total_tv);
		getmoneyTv = (TextView) this.findViewById(R.id.getmoney_tv);
		returnMoneyTv = (TextView) this.findViewById(R.id.returnmoney_tv);
		downPanel =  this.findViewById(R.id.downcount_panel);
		downcountTv = (TextView)  this.findViewById(R.id.downcount_tv);
		if(downcount > 0){
			downPanel.setVisibility(View.VISIBLE);
		}
	}

	public void initEvents() {

	}

	public void fillContent() {
		if (StringUtils.isNotBlank(title)) {
			titleTv.setText(title);
		}
		// A blank total shows "--", while a blank received amount or blank change shows "0".
		if (StringUtils.isNotBlank(total)) {
			totalTv.setText(total);
		} else {
			totalTv.setText("--");
		}
		
		if (StringUtils.isNotBlank(getMoney)) {
			getmoneyTv.setText(getMoney);
		} else {
			getmoneyTv.setText("0");
		}
		
		if (StringUtils.isNotBlank(returnMoney)) {
			returnMoneyTv.setText(returnMoney);
		}
		else {
			returnMoneyTv.setText("0");
		}
	}
	
	/**
	 * Ticks once a second and shows the whole seconds left, using integer division.
	 */
	class  DownCountTask extends CountDownTimer{

		public DownCountTask(long millisInFuture) {
			super(millisInFuture, 1000);	
		}

		@Override
		public void onTick(long millisUntilFinished) {
			downcountTv.setText("(" + millisUntilFinished/1000+"s) 后关闭");
		}

		@Override
		public void onFinish() {
			// The user may have already closed the dialog with the back key, and the timer is not
			// cancelled on dismiss, so it checks isShowing first.
			if(CashierDialog.this.isShowing()){
				CashierDialog.this.dismiss();
			}
		}
		
	}
}
