/*
 * Base for the app's dialogs, full screen unless a theme is given. Each instance holds its own
 * loading dialog, which it shows only while this dialog is on screen, and sends toasts through
 * BaseActivity.
 */
package com.telrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;

public class BaseDialog extends Dialog {

	LayoutInflater layoutInflater;
	public boolean isDismiss = false;
	LoadingDialog mLoadingDialog;

	public BaseDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		// Both constructors create the loading dialog, so the show and dismiss helpers can use it
		// without a null check.
		mLoadingDialog = new LoadingDialog(context, "加载中...");
		init();
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mLoadingDialog = new LoadingDialog(context, "加载中...");
		init();
	}

	public void init() {
		layoutInflater = this.getLayoutInflater();
	}

	/**
	 * Shows the loading dialog with a default "requesting" text.
	 */
	public void showCustomDialog() {
		showCustomDialog("请求中...");
	}

	public void dismissCustomDialog() {
		mLoadingDialog.dismiss();
	}

	public void showCustomDialog(String text) {
		// 仅在当前对话框显示时弹出加载框
		if (this.isShowing()) {
			mLoadingDialog.setText(text);
			mLoadingDialog.show();
		}
	}

	public void showCustomToast(String msg) {
		BaseActivity.showToastMsg(getContext(), msg);
	}
}
