/*
 * Shows a full-screen, non-cancelable loading dialog while the application-wide record download
 * runs, numbering each progress message. The download starts in onCreate, and every callback is
 * posted to a Handler created with the dialog, so text updates and dismissal run on the thread
 * that built it. On completion it shows a success or failure tips dialog, closes itself and passes
 * the boolean result to the optional callback.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.SysDataEnum;
import com.telrevia.view.FlippingImageView;
import com.telrevia.view.ICallback;

public class SynDataDialog extends BaseDialog {
	private FlippingImageView mFivIcon;
	private TextView mHtvText;
	ICallback listener;
	String inputCode;
	/**
	 * Handler() binds to the looper of the constructing thread, which is where posted runnables
	 * execute.
	 */
	Handler handler = new Handler();

	public SynDataDialog(Context context, ICallback c) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.setCancelable(false);
		this.listener = c;
		initView();
		this.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		// Views are set up in the constructor, before onCreate starts the download, so the first
		// message is numbered 1 and step is 2 afterwards.
		this.setContentView(R.layout.isloadingpage);
		mFivIcon = (FlippingImageView) this
				.findViewById(R.id.loadingdialog_fiv_icon);
		mHtvText = (TextView) this.findViewById(R.id.loadingdialog_htv_text);
		mFivIcon.startAnimation();
		mHtvText.setText(step++ + ".数据请求中...");
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.NO_GRAVITY);
		lp.x = 0;
		lp.y = -100;
	}

	/**
	 * Field initializers run before the constructor body, so step is already 1 when initView reads
	 * it; each message takes the current number and advances it.
	 */
	int step = 1;

	@Override
	public void dismiss() {
		// Only dismisses while showing, so a call on a dialog that is not shown does nothing.
		if (this.isShowing()) {
			super.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}

	public void loadData() {
		LakalaApplication.getInstance().downloadRecord(new ICallback() {

			@Override
			public void onEnd(final Object... objs) {
				handler.post(new Runnable() {
					public void run() {
						// A missing or empty result counts as failure and reaches the callback as
						// false; otherwise the first element is read as a Boolean.
						if (objs != null && objs.length > 0) {
							Boolean flag = (Boolean) objs[0];
							if (flag) {
								// A downcount of -1 is not positive, so this tips dialog has no
								// countdown and stays until closed.
								new TipsDialog(getContext(), "提示", "同步成功", -1)
										.show();
								SynDataDialog.this.dismiss();
								if (SynDataDialog.this.listener != null) {
									SynDataDialog.this.listener.onCallback(flag);
								}
							} else {
								new TipsDialog(getContext(), "提示", "同步失败", -1)
										.show();
								SynDataDialog.this.dismiss();
								if (SynDataDialog.this.listener != null) {
									SynDataDialog.this.listener.onCallback(flag);
								}
							}
						} else {
							new TipsDialog(getContext(), "提示", "同步失败", -1)
									.show();
							SynDataDialog.this.dismiss();
							if (SynDataDialog.this.listener != null) {
								SynDataDialog.this.listener.onCallback(false);
							}
						}

					}
				});
			}

			@Override
			public void onProcess(final SysDataEnum type,
					final Object... objs) {
				handler.post(new Runnable() {
					public void run() {
						if (objs != null && objs.length > 0) {
							// With a detail value the line reads like 3.NAME [value]; without one
							// it shows the enum name and a syncing note.
							mHtvText.setText(step++ + "." + type.name() + " ["
									+ objs[0].toString() + "]");
						} else
							mHtvText.setText(step++ + "." + type.name()
									+ "数据同步中...");
					}
				});
			}

			@Override
			public void onCallback(Object... objs) {

			}
		});
	}

	public void initViews() {

	}

	public void initEvents() {

	}

}
