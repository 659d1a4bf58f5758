/*
 * Takes a customer's payment code for a fixed bill amount and charges it through one of two
 * payment back ends, picked by the PAYINTERFLAG preference: "0" calls HttpProxy.pay, and "1" calls
 * LePos.payAuthCode. onCreate loads the terminal credentials and the flag. The confirm button
 * checks the input and starts Pay on a worker thread, and the result comes back as a PAY message
 * to handler on the thread that built the dialog. On the "1" path, an accepted order starts a
 * Timer that polls payCheckStatus until a trade number arrives as a QUERYPAY message. Each handled
 * outcome reports to the IDialogListener and closes the dialog, and dismiss stops any polling
 * timer.
 */
package com.telrevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.lakala.shouqian.HttpProxy;
import com.lakala.shouqian.LePos;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.PayMethod;
import com.telrevia.utils.LePayType;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫码付款
 * 
 */
public class ScanPayDialog extends BaseDialog {

	String title;
	String storeid;
	String terminalSn;
	String terminalKey;
	IDialogListener listener;
	TextView titleTv;
	EditText amountTv;
	/**
	 * Amount as an integer count: fillContent shows it multiplied by 0.01, and Pay sends it
	 * unchanged as a decimal string, e.g. 1250 is shown as about 12.5 and sent as "1250".
	 */
	long amount;
	String billno;
	PayMethod paymethod;
	/**
	 * Static, so these point at the views of the most recently created ScanPayDialog and can be
	 * reached without an instance.
	 */
	public static EditText payCodeEt;
	public static Button sure_btn;
	/**
	 * Message codes for handler: PAY carries the raw payment result, and QUERYPAY carries the
	 * trade number found by polling.
	 */
	public static int PAY = 1;
	public static int QUERYPAY = 2;
	private LePos lp;
	/**
	 * Selects the payment path; only "0" and "1" are acted on, and the confirm button refuses any
	 * other value.
	 */
	private String payinterflag;
	/**
	 * Polling timer for the "1" path; null until the first accepted order, and cancelled by a
	 * QUERYPAY message or by dismiss.
	 */
	private Timer queryTimer;
	ScanPayDialog instance;
	private Context mContext;
	public ScanPayDialog(Context context, String title, String billno,
			long amount, PayMethod paymethod, IDialogListener listener) {
		super(context);
		// Not cancelable, so back presses and outside touches do not close it; only the cancel
		// button or a handled result dismisses it.
		setCancelable(false);
		this.mContext = context;
		this.title = title;
		this.listener = listener;
		this.amount = amount;
		this.billno = billno;
		this.paymethod = paymethod;
	}

	/**
	 * Created along with the dialog, so handleMessage runs on the thread that built it and may
	 * touch views; the worker thread and the polling timer only post messages here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resultinfo = (String) msg.obj;
			int what = msg.what;
			if (what == PAY) {
				// Flag "0": the result is plain text, and success means it contains PAY_SUCCESS;
				// on success the listener also gets the entered code, and on failure it gets only
				// the amount.
				if ("0".equals(payinterflag)) {
					if (resultinfo.indexOf("PAY_SUCCESS") != -1) {
						String code = payCodeEt.getText().toString().trim();
						showCustomToast("支付成功");
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.SURE,
									code, amount);
						}
						dismiss();
					} else {
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.SURE,
									amount);
						}
						showCustomToast("支付失败");
						dismiss();
					}
				} else if ("1".equals(payinterflag)) {
					// Flag "1": the result is JSON from PayLeCode. Both resp_code and result_code
					// must be "0" for an accepted order. A non-zero resp_code shows resp_msg, a
					// non-zero result_code shows error_msg, and a parse failure or missing field
					// throws into the catch, which shows the generic network message.
					try {
						JSONObject resultObj = (JSONObject) JSON
								.parse(resultinfo);
						String resp_code = resultObj.getString("resp_code");
						if (resp_code.equals("0")) {
							String result_code = resultObj
									.getString("result_code");
							if (result_code.equals("0")) {
								// poll the payment status until a trade number comes back; a second try replaces the first poll
								if (queryTimer != null) {
									queryTimer.cancel();
								}
								queryTimer=new Timer();
								queryTimer.schedule(new TimerTask() {
									@Override
						            public void run() {
										String trade_no="";
										try {
											// Dashes are removed from the bill number before the
											// status query, e.g. "A-12-3" is queried as "A123";
											// exceptions are swallowed so the timer keeps polling.
											trade_no=lp.payCheckStatus(billno.replace("-",""),"2");
										} catch (Exception e) {
											e.printStackTrace();
										}
										// A blank result means no trade number yet; the first run
										// comes 100 ms after scheduling, then one every 1800 ms.
										if( StringUtils.isNotBlank(trade_no)){
											Message msg = handler.obtainMessage();
											msg.what=QUERYPAY;
											msg.obj=trade_no;
											handler.sendMessage(msg);
										}
									}
								}, 100, 1800);
							} else {
								String error_msg = resultObj.getString("error_msg");
								String resp_msg = resultObj.getString("resp_msg");
								if (listener != null) {
									listener.onSelect(getContext(),
											IDialogEvent.SURE, amount);
								}
								showCustomToast(error_msg);
								dismiss();
							}

						} else {
							String resp_msg = resultObj.getString("resp_msg");
							if (listener != null) {
								listener.onSelect(getContext(),
										IDialogEvent.SURE, amount);
							}
							showCustomToast(resp_msg);
							dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onSelect(getContext(),
									IDialogEvent.SURE, amount);
						}
						showCustomToast("当前网络状况不佳或支付出现异常,请稍后重试...");
						dismiss();
					}
				}
				
			} else if(what==QUERYPAY) {
				// Stops further polling runs before the success is reported.
				queryTimer.cancel();
				String code = payCodeEt.getText().toString().trim();
				showCustomToast("支付成功");
				if (listener != null) {
					listener.onSelect(getContext(), IDialogEvent.SURE,
							code, amount);
				}
				// Closes the progress dialog that Pay opened, then this dialog.
				dismissCustomDialog();
				dismiss();
			}
		}
	};

	@Override
	public void dismiss() {
		// the polling ends with the dialog, paid or not
		if (queryTimer != null) {
			queryTimer.cancel();
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scan_pay);
		instance = this;
		terminalSn = SharedPreferencesUtil.getString("TERMINAL_SN", "");
		terminalKey = SharedPreferencesUtil.getString("TERMINAL_KEY", "");
		// Built from the stored terminal credentials; it serves both the payAuthCode order on the
		// "1" path and the status polling.
		lp = new LePos(terminalSn, terminalKey, "", "192.168.8.1");
		initViews();
		initEvents();
		fillContent();
		// Read after the views are set up but before any click can reach Pay, so both Pay and
		// handler see the stored flag.
		payinterflag = SharedPreferencesUtil.getString("PAYINTERFLAG", "");
	}

	public void fillContent() {
		if (StringUtils.isNotBlank(title)) {
			titleTv.setText(title);
		}

		// A zero or negative amount leaves the amount field unfilled, and the confirm button then
		// rejects text that does not parse to a number above zero.
		if (amount > 0) {
			// E.g. 1250 × 0.01 gives about 12.5 before MathUtils.getFormat2; new BigDecimal(0.01)
			// holds the double's binary value, not exactly 0.01.
			String money = MathUtils.getFormat2(new BigDecimal(amount)
					.multiply(new BigDecimal(0.01)));
			amountTv.setText(money);
			amountTv.setHint(money);
			// Focus goes to the code field only when an amount is shown, 20 ms after this call.
			payCodeEt.postDelayed(new Runnable() {

				@Override
				public void run() {
					payCodeEt.requestFocus();
				}
			}, 20);
		}
	}

	public void initViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		amountTv = (EditText) findViewById(R.id.amount_tv);
		payCodeEt = (EditText) findViewById(R.id.code_et);
		sure_btn = (Button) findViewById(R.id.sure_btn);
	}

	public void initEvents() {
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_dialog_scan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The host context must be an Activity, because it is cast to start the
						// scanner for a result with request code 0; this dialog does not read that
						// result itself.
						Intent intent = new Intent(mContext,
								CaptureActivity.class);
						((Activity) mContext).startActivityForResult(intent, 0);
					}
				});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shown amount text only gates the click: it must parse to a number above
				// zero, so "0" or "abc" are refused, but Pay is always sent the constructor's
				// amount.
				String s = amountTv.getText().toString();
				try {
					if (Double.parseDouble(s) <= 0) {
						showCustomToast("请输入正确支付金额!");
						return;
					}
				} catch (Exception e) {
					showCustomToast("请输入正确支付金额!");
					return;
				}

				String code = payCodeEt.getText().toString().trim();
				if (StringUtils.isNotBlank(code)) {
					if (!"0".equals(payinterflag)&&!"1".equals(payinterflag)) {
						showCustomToast("请去后台配置支付参数...");
						return;
					}
					// A fixed subject text and the last login code go with the order, and
					// paymethod's value picks the channel on the "1" path.
					Pay(billno, amount + "", paymethod.getValue(), code,
							"收钱吧付款", LakalaApplication.getInstance()
									.getLastLoginCode());
				} else {
					showCustomToast("请输入条码!");
				}
			}
		});

	}

	/**
	 * 下单和付款
	 * 
	 */
	private void Pay(final String billno, final String total,
			final String payway, final String code, final String sub,
			final String operater) {
		showCustomDialog("支付中，请等待...");
		// The network calls run on a new thread, and the result goes back through handler as a PAY
		// message while the progress dialog shown above stays up.
		new Thread(new Runnable() {
			public void run() {
				if ("0".equals(payinterflag)) {
					HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
					String resultinfo = hp.pay(terminalSn, billno, total,
							payway, code, sub, operater, terminalKey);
					Message msg = Message.obtain();
					msg.obj = resultinfo;
					msg.what = PAY;
					handler.sendMessage(msg);
				} else if ("1".equals(payinterflag)) {
					String data = "";
					// payway "1" and "3" map to the two LePayType channels; any other payway sends
					// an empty string to the handler as the result.
					if ("1".equals(payway)) {
						data = PayLeCode(LePayType.支付宝.getValue(), billno, total,
								code);
					} else if ("3".equals(payway)) {
						data = PayLeCode(LePayType.微信.getValue(), billno, total, code);
					}
					Message msg = Message.obtain();
					msg.obj = data;
					msg.what = PAY;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Returns the payAuthCode response map as a JSON string, or null if the call throws.
	 */
	@SuppressWarnings("unchecked")
	private String PayLeCode(String payType,
			String orderid, String amount, String Code) {
		String result = null;
		try {
			Map<String, String> mapresult = lp.payAuthCode(payType,
					orderid, amount, Code);
			result = JSON.toJSONString(mapresult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
