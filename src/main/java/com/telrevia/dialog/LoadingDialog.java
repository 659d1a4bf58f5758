/*
 * A dialog with a spinning progress bar and a text label beside it, built in code with 16 dp
 * padding; setText changes the label while it is shown.
 */
package com.telrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：转圈加提示文字，界面在代码中构建
 */
public class LoadingDialog extends Dialog {
	private TextView mTextView;

	public LoadingDialog(Context context, String text) {
		super(context);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels: a density of 1.5 gives 24, and the cast drops any fraction.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		mTextView = new TextView(context);
		mTextView.setPadding(padding, 0, 0, 0);
		mTextView.setText(text);
		layout.addView(mTextView);
		setContentView(layout);
	}

	/**
	 * 设置提示文字
	 */
	public void setText(String text) {
		mTextView.setText(text);
	}
}
