/*
 * Takes a payment barcode (typed, scanned with the camera, or read from a serial scanner when
 * Mach_Type is "4") and charges Total against billno through one of two backends chosen by
 * payinterflag. With "0", HttpProxy.pay answers in one call; with "1", LePos.payAuthCode accepts
 * the order and a timer then polls payCheckStatus for the trade number. Pay runs on a worker
 * thread and posts the response string to handler, which parses it on the main thread. On success,
 * handler finishes with result 888 and Type, tradeNo and billNo extras; on failure it re-enables
 * confirm and, in most cases, draws a new bill number.
 */
package com.telrevia.activity;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.telrevia.base.BaseActivity;
import com.telrevia.utils.LePayType;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.renrario.obm.Connect;
import com.renrario.obm.OBM;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PayCodeActivity extends BaseActivity {

	/**
	 * Pin levels passed to OBM.nativeSetGPIO.
	 */
	private static final int LEVEL_LOW = 0;
	private static final int LEVEL_HIGH = 1;

	Button btn_get_code, btn_pay_sure, btn_pay_cancel;
	EditText et_pay_code, et_pay_money;
	TextView tv_pay_type, lineTextView;

	Context context;

	/**
	 * payinterflag picks the backend: only "0" and "1" pay, and any other value makes confirm ask
	 * for backend configuration; autoPayMoney "1" hides the confirm button.
	 */
	String payinterflag, autoPayMoney;

	/**
	 * Message codes for handler: AFTER_PAY carries a backend response string, and PAY_TYPE carries
	 * a trade number found by polling.
	 */
	final int AFTER_PAY = 10;
	final int PAY_TYPE = 11;

	String payType = "";
	String terminalSn, terminalKey;
	double Total = 0.00;
	/**
	 * Replaced by newBill after a failed attempt so that a retry uses a fresh number; dashes are
	 * stripped from it before polling.
	 */
	String billno = "";
	String payMethod = "";// 1:为支付宝 3:为微信
	String trade_no = "";// 下单成功后返回
	private String Mach_Type;
	private LePos lp;
	/**
	 * Filled by read() from the scanner stream; readscanpdata zeroes it before each scan.
	 */
	byte[] responseData = new byte[1025];
	private OBM obm;
	private Connect connect;
	private Ringtone r;

	/**
	 * Created up front so onDestroy can cancel it even when polling never started; the "1" path
	 * replaces it each time an order is accepted.
	 */
	private Timer queryTimer = new Timer();

	/**
	 * Receives results posted from worker threads, so widgets and the activity result are touched
	 * only here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AFTER_PAY) {
				String result = (String) msg.obj;
				if ("0".equals(payinterflag)) {
					// A response counts as paid if "PAY_SUCCESS" appears anywhere in the string;
					// the trade number is then read from biz_response.data.
					if (result.indexOf("PAY_SUCCESS") != -1) {
						showToastMsg("支付成功...");
						try {
							com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON
									.parse(result);
							JSONObject biz_res = obj.getJSONObject("biz_response").getJSONObject("data");
							trade_no = biz_res.getString("trade_no");
							Intent returnIntent = new Intent();
							Bundle bundle = new Bundle();
							// Both branches store the same keys; only Type differs: "1" when
							// payMethod is "1", and "3" for any other value, null included.
							if ("1".equals(payMethod)) {
								bundle.putString("Type", "1");
								bundle.putString("tradeNo", trade_no);
								bundle.putString("billNo", billno);
							} else {
								bundle.putString("Type", "3");
								bundle.putString("tradeNo", trade_no);
								bundle.putString("billNo", billno);
							}
							returnIntent.putExtras(bundle);
							setResult(888, returnIntent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON
									.parse(result);
							// A missing biz_response gives the generic network message, and any
							// parse or lookup exception falls into the catch below with the same
							// message.
							JSONObject biz_res_err = obj.getJSONObject("biz_response");
							showToastMsg("支付失败," + (biz_res_err != null ? biz_res_err.getString("error_message")
									: "当前网络状况不佳或支付出现异常,请稍后重试..."));
							btn_pay_sure.setEnabled(true);
							newBill();
						} catch (Exception ex) {
							ex.printStackTrace();
							showToastMsg("当前网络状况不佳或支付出现异常,请稍后重试...");
							newBill();
							btn_pay_sure.setEnabled(true);
						}
					}
				} else if ("1".equals(payinterflag)) {
					try {
						com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON
								.parse(result);
						// Two levels of checks: resp_code "0" means the request was taken and
						// result_code "0" means the order was accepted, so polling starts. A
						// non-zero result_code shows error_msg and draws a new bill, while a
						// non-zero resp_code shows resp_msg and keeps the same bill.
						String resp_code = obj.getString("resp_code");
						String authcode = et_pay_code.getText().toString().trim();
						if (resp_code.equals("0")) {
							String result_code = obj.getString("result_code");
							if (result_code.equals("0")) {
								String status = obj.getString("status");
								queryTimer = new Timer();
								// Polls after 100 ms and then every 1800 ms on the timer thread.
								// Nothing is posted until payCheckStatus returns a non-blank trade
								// number, so polling continues until then or until onDestroy cancels it.
								queryTimer.schedule(new TimerTask() {
									public void run() {
										try {
											// An exception leaves trade_no as it was, so this tick
											// posts nothing unless an earlier value is already
											// set.
											trade_no = lp.payCheckStatus(billno.replace("-", ""), "2");
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (StringUtils.isNotBlank(trade_no)) {
											Message msg = handler.obtainMessage();
											msg.what = PAY_TYPE;
											msg.arg1 = 1;
											msg.obj = trade_no;
											handler.sendMessage(msg);
										}

									}
								}, 100, 1800);

								// This dialog stays up until a PAY_TYPE message dismisses it.
								showCustomDialog("支付中，请等待...");
							} else {
								String error_msg = obj.getString("error_msg");
								showToastMsg(error_msg);
								btn_pay_sure.setEnabled(true);
								newBill();
							}

						} else {
							String resp_msg = obj.getString("resp_msg");
							showToastMsg(resp_msg);
							btn_pay_sure.setEnabled(true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showToastMsg("当前网络状况不佳或支付出现异常,请稍后重试...");
						newBill();
						btn_pay_sure.setEnabled(true);
					}

				}
			} else if (msg.what == PAY_TYPE) {
				// Stops polling before the screen finishes with the same 888 result the "0"
				// backend uses.
				queryTimer.cancel();
				dismissCustomDialogLoading();
				showToastMsg("支付成功...");
				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				if ("1".equals(payMethod)) {
					bundle.putString("Type", "1");
					bundle.putString("tradeNo", trade_no);
					bundle.putString("billNo", billno);
				} else {
					bundle.putString("Type", "3");
					bundle.putString("tradeNo", trade_no);
					bundle.putString("billNo", billno);
				}
				returnIntent.putExtras(bundle);
				setResult(888, returnIntent);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_code_dialog);
		context = this;
		// initParams must run first: initViews reads payType, Total and autoPayMoney, and
		// initOubaMa reads Mach_Type.
		initParams();
		initViews();
		initEvents();
		initOubaMa();
	}

	/**
	 * Only for Mach_Type "4": creates OBM and Connect, loads the scan sound, sets pin 8 low and
	 * focuses the code field. Other types leave obm, connect and r null, and every later use
	 * checks Mach_Type first.
	 */
	private void initOubaMa() {
		if("4".equals(Mach_Type)){
			obm = new OBM();
			connect = new Connect();
			
			Uri notification = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.scan);
			r = RingtoneManager.getRingtone(this, notification);
			
			OBM.nativeSetGPIO(8, LEVEL_LOW);
			et_pay_code.requestFocus();
		}
	}

	private void initParams() {
		Intent intentData = getIntent();
		payType = intentData.getStringExtra("payType");
		// Amount in yuan; it is 0 when the extra is missing.
		Total = intentData.getDoubleExtra("total", 0);
		billno = intentData.getStringExtra("billno");
		payMethod = intentData.getStringExtra("payMethod");
		terminalSn = SharedPreferencesUtil.getString("TERMINAL_SN", "");
		terminalKey = SharedPreferencesUtil.getString("TERMINAL_KEY", "");
		payinterflag = SharedPreferencesUtil.getString("PAYINTERFLAG", "");
		Mach_Type = SharedPreferencesUtil.getString("MACH_TYPE", "");
		autoPayMoney = SharedPreferencesUtil.getString("AUTOPAYMONEY", "");
		// LePos client built from the stored terminal credentials; it serves both payAuthCode and
		// payCheckStatus.
		lp = new LePos(terminalSn, terminalKey, "", "192.168.8.1");

	}

	private void initViews() {
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		lineTextView = (TextView) findViewById(R.id.lineTextView);
		et_pay_money = (EditText) findViewById(R.id.et_pay_money);
		et_pay_code = (EditText) findViewById(R.id.et_pay_code);
		btn_pay_cancel = (Button) findViewById(R.id.btn_pay_cancel);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_pay_sure = (Button) findViewById(R.id.btn_pay_sure);

		tv_pay_type.setText(payType);
		// Shown with two decimals; Pay takes its amount from Total, not from this field's text.
		et_pay_money.setText(MathUtils.df_2bit.format(Total));

		// With autoPayMoney "1", confirm is hidden and payment starts from an 18-character scan
		// result through performClick.
		if ("1".equals(autoPayMoney)) {
			lineTextView.setVisibility(View.GONE);
			btn_pay_sure.setVisibility(View.GONE);
		} else {
			lineTextView.setVisibility(View.VISIBLE);
			btn_pay_sure.setVisibility(View.VISIBLE);
		}
	}

	private void initEvents() {
		btn_pay_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result code 999 tells the caller the payment was cancelled.
				setResult(999);
				finish();
			}
		});

		// 扫一扫图标添加点击事件
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, CaptureActivity.class);
				// onActivityResult does not check this request code; it only checks RESULT_OK.
				startActivityForResult(intent, 0);
			}
		});

		btn_pay_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = et_pay_money.getText().toString().trim();
				String code = et_pay_code.getText().toString().trim();

				if (StringUtils.isBlank(code)) {
					showToastMsg(" 支付条码不能为空");
				}
				else {
					if ("0".equals(payinterflag) || "1".equals(payinterflag)) {
						// Disabled so that a second tap cannot submit while a request is in
						// flight; the failure paths in handler re-enable it.
						btn_pay_sure.setEnabled(false);
						// Converts the amount to integer cents by rounding: 12.50 becomes "1250",
						// and 0.29, whose product with 100 is just below 29, "29".
						Pay(billno, Math.round(Total * 100) + "", payMethod, code, payType, getCashier());
					} else {
						showToastMsg("请去后台配置支付参数...");
					}
				}
			}
		});

	}

	/**
	 * Runs the network call on a new thread. For "1", payway "1" maps to LePayType.支付宝 and "3" to
	 * 微信; any other payway posts an empty string.
	 */
	private void Pay(final String billno, final String total, final String payway, final String code, final String sub,
			final String operater) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				if ("0".equals(payinterflag)) {
					HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
					String orderResult = hp.pay(terminalSn, billno, total, payway, code, sub, operater, terminalKey);
					Message msg = Message.obtain();
					msg.obj = orderResult;
					msg.what = AFTER_PAY;
					handler.sendMessage(msg);
				} else if ("1".equals(payinterflag)) {
					String retval = "";
					if ("1".equals(payway)) {// 支付宝
						retval = PayLeCode(LePayType.支付宝.getValue(), billno, total, code);
					} else if ("3".equals(payway)) {// 微信
						retval = PayLeCode(LePayType.微信.getValue(), billno, total, code);
					}
					Message msg = Message.obtain();
					msg.obj = retval;
					msg.what = AFTER_PAY;
					handler.sendMessage(msg);
				}

			}
		}).start();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫描二维码/条形码返回
		if (resultCode==RESULT_OK) {
			// Reads the decoded text from the "result" extra that the capture screen returns.
			String scanResult = data.getExtras().getString("result");
			if (StringUtils.isNotBlank(scanResult)) {
				et_pay_code.setText(scanResult);
				
				// Only an 18-character result submits at once; any other length stays in the field
				// with a warning, and the cashier can still confirm it by hand.
				if (scanResult.length() == 18) {
					btn_pay_sure.performClick();
				}else {
					showToastMsg("条码有误，请重新扫描！");
				}
			}
		}
	}

	/**
	 * Serializes the LePos response map to a JSON string so that handler parses both backends the
	 * same way; an exception returns null.
	 */
	private String PayLeCode(String payway, String billno, String total, String Code) {
		String re = null;
		try {
			Map<String, String> response_lakala = lp.payAuthCode(payway, billno, total, Code);
			re = JSON.toJSONString(response_lakala);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return re;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pins 8 and 9 go low while the screen is paused; onResume raises 9 again.
		if("4".equals(Mach_Type)){
			OBM.nativeSetGPIO(8, LEVEL_LOW);
			OBM.nativeSetGPIO(9, LEVEL_LOW);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if("4".equals(Mach_Type)){
			OBM.nativeSetGPIO(9,LEVEL_HIGH);
			OBM.nativeSetGPIO(8, LEVEL_LOW);		
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Polling for the payment status ends with the screen.
		queryTimer.cancel();
		if("4".equals(Mach_Type)){
			connect.stop();
			OBM.nativeSetGPIO(8, LEVEL_LOW);
			OBM.nativeSetGPIO(9, LEVEL_LOW);
		}
	}
	
	/**
	 * code carries scanner text from the worker thread to MMhandler; isScan lets only one read
	 * run; count is the number of 150 ms waits, so 25 gives about 3.75 s.
	 */
	private String code = "";
	private boolean isScan = true;
	private int count = 25;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Mach_Type "4" has the hardware scanner (obm).
		if (!"4".equals(Mach_Type)) {
			return super.onKeyDown(keyCode, event);
		}
		// 223 / 224: 扫码头触发键
		switch (event.getKeyCode()) {
		case 223:
			// The button stays disabled until MMhandler re-enables it after the read.
			btn_get_code.setEnabled(false);
			scan();
			break;
		case 224:
			btn_get_code.setEnabled(false);
			scan();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each trigger press starts a thread, but the isScan check-and-clear lets a thread read only
	 * while no other read is in progress.
	 */
	public void scan() {
		new Thread() {
			public void run() {
				if (isScan) {
					isScan = false;
					readscanpdata();
				}
			};
		}.start();
	}

	/**
	 * Steps in order: clear the buffer, discard stale bytes, raise pin 8, wait for data, decode it
	 * with the platform default charset, notify the main thread, then reset isScan and lower pin
	 * 8.
	 */
	private void readscanpdata() {
		String mcode = "";
		int readcount;

		Arrays.fill(responseData, (byte) 0);
		FlushUartBuffer();
		OBM.nativeSetGPIO(8, LEVEL_HIGH);
		readcount = read();
		if (readcount > 0)
			mcode = new String(responseData, 0, readcount);

		// Empty when nothing arrives before the timeout, and MMhandler then only re-enables the
		// button.
		code = mcode;

		MMhandler.sendEmptyMessage(0);
		isScan = true;
		OBM.nativeSetGPIO(8, LEVEL_LOW);
	}

	/**
	 * Re-enables scanning; a non-empty code restarts the scan sound and is appended, not set, so
	 * repeated scans join together in the field.
	 */
	private Handler MMhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_get_code.setEnabled(true);
			if (!TextUtils.isEmpty(code)) {
				if(r.isPlaying()){
					r.stop();
				}
				r.play();
				et_pay_code.append(code);
				isScan = true;
			}
		}

	};

	/**
	 * Reads up to 1024 bytes once to drop leftover data before pin 8 is raised.
	 */
	private void FlushUartBuffer() {
		byte[] buffer_tmp = new byte[1024];
		try {
			obm.is.read(buffer_tmp);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Checks available() after each 150 ms sleep, up to count times, then reads once into
	 * responseData. For example, data seen on the third check is read after about 450 ms; a
	 * timeout returns 0.
	 */
	private int read() {
		int ret = 0, loop;
		try {
			for (loop = 0; loop < count; loop++) {
				Thread.sleep(150);
				ret = obm.is.available();
				if (ret > 0) {
					break;
				}
			}
			if (ret > 0) {
				ret = obm.is.read(responseData);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Asks the application for the next bill number so that a retry does not reuse the failed one.
	 */
	private void newBill() {
		billno = LakalaApplication.getInstance().getNextBillno();
	}
}
