/*
 * Runs the member stored-value card recharge screen: it shows the card number and balance passed
 * in the launching Intent, asks the server for a bonus amount for the typed recharge amount, and
 * posts the recharge once a payment is accepted. The confirm button picks a path by radio button:
 * cash posts at once, while bank card, Alipay and WeChat first check the terminal setting and
 * cashier role and then open a payment dialog whose SURE callback posts the same Add_Task.
 * Add_Task reads activity fields filled by initParams, so those must be set before any recharge is
 * sent. otherPayDetail is shared by the card and scan paths so that a confirmed bank payment
 * refuses any further bank or scan payment.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.PayDetail;
import com.telrevia.bean.PayMethod;
import com.telrevia.db.SystemDB;
import com.telrevia.dialog.BankPayDialog;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.dialog.ScanPayDialog;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.CashierCheckUtils;
import com.telrevia.utils.CashierRoleEnum;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * @describe 会员充值
 */
public class VipRechargeActivity extends BaseActivity {
	private EditText et_vip_code, et_vip_money, et_vip_rechargemoney, et_vip_givemoney;
	private Button btn_send;
	private TextView tv_viprecharge_cancel, tv_viprecharge_sure;
	private RadioGroup rg_group;
	private RadioButton rb_crash, rb_bankcard, rb_zhifubao, rb_weixin;
	private String membername, membercode, mobile, billno, sendmoney;
	private int totalpoint;
	/**
	 * Member balance taken from the Intent; it is shown in et_vip_money and sent unchanged as the
	 * original balance in each recharge request.
	 */
	private float nowmoney;
	private int storeid, userid;
	/**
	 * realmoney here and sendmoney above are written by the confirm click and read by
	 * getRealMoney, not by the task parameters.
	 */
	private String usercode, realmoney;
	private Context mContext;
	String memberRecharge;
	/**
	 * Only the value "1" lets the bank, Alipay and WeChat paths go on; the cash path does not
	 * check it.
	 */
	String vip_recharge;
	SystemDB sysparamsdb;

	/**
	 * Its isUser flag is set only after a bank payment is confirmed and is never reset on this
	 * screen.
	 */
	PayDetail otherPayDetail = new PayDetail(); // 存放多种支付明细

	/**
	 * Looks up the bonus for a recharge amount and writes it into the read-only bonus field,
	 * clearing that field when the lookup fails.
	 */
	class GetSend_Task extends MyAsyncTask<Void, Void, Void> {
		String RechargeMoney; // 充值金额
		String getsendmoney; // 获取后台返回数据中赠送的金额字段值
		/**
		 * Read once, when the task is constructed, so each click uses the parent store id stored
		 * at that moment.
		 */
		String ParentStoreid = SharedPreferencesUtil.getString("LAST_LOGIN_PARENT_STORE_ID", "");

		public GetSend_Task(String RechargeMoney) {
			this.RechargeMoney = RechargeMoney;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();

		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.GetMemberSend,
					new String[]{"parentstoreid", "money"}, ParentStoreid, RechargeMoney);

			if (obj != null) {
				LogUtils.v("会员赠送金额，返回数据：" + obj);
				type = obj.getString("type");
				JSONObject data = obj.getJSONObject("data");
				// type was stored on the task just above, so isOk() judges this response; when obj
				// is null the fields keep their earlier values.
				if (isOk()) {
					getsendmoney = data.getString("addmoney");
					data.getString("type");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			// Clearing the field on failure keeps an old bonus from being sent; the confirm click
			// then turns the blank into "0".
			if (isOk()) {
				et_vip_givemoney.setText(getsendmoney);
			} else {
				et_vip_givemoney.setText("");
			}
		}
	}

	// 充值
	class Add_Task extends MyAsyncTask<Void, Void, Void> {
		/**
		 * These shadow the activity fields of the same names; the constructor copies the values
		 * current when the task is created.
		 */
		String realmoney, sendmoney, paymethod;

		public Add_Task(String realmoney, String sendmoney, String paymethod) {
			this.realmoney = realmoney;
			this.sendmoney = sendmoney;
			this.paymethod = paymethod;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialogLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("membercode", membercode);
			map.put("storeid", storeid);
			map.put("userid", userid);
			map.put("billno", billno);
			map.put("paymethod", paymethod);
			// Example: amount "100" with bonus "20" sends ywmoney "100", sendmoney "20" and
			// realmoney built by getRealMoney from 120.0, beside the balance from before the
			// recharge.
			map.put("type", 1);
			map.put("ywmoney", realmoney);// 充值金额
			map.put("realmoney", getRealMoney(realmoney, sendmoney));// 实收金额
			map.put("sendmoney", sendmoney);// 赠送金额
			map.put("nowmoney", nowmoney);// 会员帐户余额 原余额
			map.put("operatorcode", usercode);
			map.put("memo", "充值");
			JSONObject obj = HttpPostClient.sendReqJson(Net_URL.MemberRecharge,
					new String[]{"json"}, JSON.toJSONString(map));
			LogUtils.v("+++++++会员充值返回数据：+++++++++" + obj);
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialogLoading();
			// Success opens a confirm dialog; failure toasts the server's msg.
			if (isOk()) {
				show_sure_cancel("提示", "会员卡充值成功");
			} else {
				showToastMsg(getMsg());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vip_recharge);
		mContext = this;
		// This local String hides the int field storeid, which initParams later fills from the
		// Intent.
		String storeid = SharedPreferencesUtil.getString("LOGIN_USER_STOREID", "");
		sysparamsdb = new SystemDB(mContext);
		addDataBase(sysparamsdb);
		memberRecharge = sysparamsdb.getSysParamVal(storeid, "memberRecharage");
		vip_recharge = SharedPreferencesUtil.getString("Member_Card_Using_ornot", "");

		// Views must be bound before initEvent attaches listeners and before initParams writes the
		// card number and balance into them.
		initView();
		initEvent();
		initParams();
		fillContent();

	}

	public void fillContent() {

	}

	public void initParams() {
		Intent intent = getIntent();
		membername = intent.getStringExtra("membername");
		membercode = intent.getStringExtra("membercode");
		mobile = intent.getStringExtra("mobile");
		totalpoint = intent.getIntExtra("totalpoint", 0);
		nowmoney = intent.getFloatExtra("nowmoney", 0);
		et_vip_code.setText(membercode);// 卡号
		et_vip_money.setText("" + nowmoney);
		storeid = intent.getIntExtra("storeid", 0);
		userid = intent.getIntExtra("userid", 0);
		billno = intent.getStringExtra("billno");
		usercode = intent.getStringExtra("usercode");
	}

	public void initView() {
		et_vip_code = (EditText) findViewById(R.id.et_vip_code);
		et_vip_money = (EditText) findViewById(R.id.et_vip_money);
		et_vip_rechargemoney = (EditText) findViewById(R.id.et_vip_rechargemoney);
		et_vip_givemoney = (EditText) findViewById(R.id.et_vip_givemoney);
		// The bonus can only come from GetSend_Task, so the cashier cannot type or focus this
		// field.
		et_vip_givemoney.setFocusable(false);
		et_vip_givemoney.setFocusableInTouchMode(false);
		rg_group = (RadioGroup) findViewById(R.id.rg_group);
		rb_crash = (RadioButton) findViewById(R.id.rb_crash);
		rb_bankcard = (RadioButton) findViewById(R.id.rb_bankcard);
		rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);

		btn_send = (Button) findViewById(R.id.btn_send);
		tv_viprecharge_cancel = (TextView) findViewById(R.id.tv_viprecharge_cancel);
		tv_viprecharge_sure = (TextView) findViewById(R.id.tv_viprecharge_sure);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Receives a scanned code for the open ScanPayDialog through its static fields; other
		// results and blank codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			if (StringUtils.isNotBlank(scanResult)) {
				ScanPayDialog.payCodeEt.setText(scanResult);
				// Only an 18-character code is confirmed automatically; any other length leaves it
				// in the field and asks for a rescan.
				if (scanResult.length() == 18) {
					ScanPayDialog.sure_btn.performClick();
				} else {
					showToastMsg("条码有误，请重新扫描！");
				}
			}
		}

	}

	public void initEvent() {
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank amount is still sent to the server; no check is made before the bonus
				// lookup.
				String Recharge_money = et_vip_rechargemoney.getText().toString().trim();
				new GetSend_Task(Recharge_money).execute();
			}
		});

		tv_viprecharge_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipRechargeActivity.this.finish();
			}
		});

		tv_viprecharge_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are stored in activity fields, which getRealMoney reads later when
				// Add_Task builds its request.
				realmoney = et_vip_rechargemoney.getText().toString().trim();
				sendmoney = et_vip_givemoney.getText().toString().trim();
				if (StringUtils.isBlank(realmoney)) {
					showToastMsg(getString(R.string.meRechargeTips));
				} else {
					if (StringUtils.isBlank(sendmoney)) {
						sendmoney = "0";
					}
					// The checks are separate ifs, so the RadioGroup's single checked button
					// decides the path; with none checked nothing happens. Cash skips the
					// terminal-setting and role checks used by the other three.
					if (rb_crash.isChecked()) { // 现金
						new Add_Task(realmoney, sendmoney, "1").execute();// 会员卡充值
					}
					if (rb_bankcard.isChecked()) { // 银行卡
						PayBankMethod(realmoney, sendmoney, "2");
					}
					if (rb_zhifubao.isChecked()) { // 支付宝
						PayzhifubaoMethod(realmoney, sendmoney, "3");
					}
					if (rb_weixin.isChecked()) { // 微信条码支付
						PayweixinMethod(realmoney, sendmoney, "4");
					}

				}
			}
		});

	}

	/**
	 * 银行卡支付方式
	 *
	 * @param realmoney  实收金额
	 * @param sendmoney  赠送金额
	 * @param paymethod 充值方式
	 */

	public void PayBankMethod(final String realmoney, final String sendmoney, final String paymethod) {
		// Checks run in order: terminal setting, cashier role, non-blank amount, then whether a
		// bank payment was already confirmed; each failure shows its own message.
		if ("1".equals(vip_recharge)) { // 开启会员卡付款
			if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值)) { // 具有储卡充值权限
				if (StringUtils.isNotBlank(realmoney)) {
					if (otherPayDetail.isUser) {
						showCustomDialog("你已使用过其它支付方式！");
					} else {
						BigDecimal pay = new BigDecimal(realmoney);
						// Amount in yuan to whole fen, rounded up: "12.345" becomes 1234.5 and
						// then 1235; "12.3" becomes 1230. A non-numeric amount makes the
						// BigDecimal constructor throw.
						pay = pay.movePointRight(2);
						long payfen = pay.setScale(0, RoundingMode.CEILING).longValue(); // 实际付款的分
						BankPayDialog bd = new BankPayDialog(VipRechargeActivity.this, "银行卡付款", "支付交易号、银行卡号、凭证号", billno, payfen,
								new IDialogListener() {
									@Override
									public void onSelect(final Context ctx, final IDialogEvent event, final Object... params) {
										if (IDialogEvent.SURE == event) {
											new Add_Task(realmoney, sendmoney, paymethod).execute();
											params[1].toString();
											// Set after the task is started, so from here on the
											// bank, Alipay and WeChat paths refuse further
											// payments.
											otherPayDetail.isUser = true;

										}
									}
								});
						bd.show();
					}
				} else {
					showToastMsg("请输入充值的金额！");
				}
			} else { // 没有储卡充值权限
				showToastMsg("您没有充值的相关权限!");
			}
		} else {
			showToastMsg("后台已经设置此终端不能充值会员卡");
		}

	}

	/**
	 * 支付宝条码扫描支付方式
	 *
	 * @param realmoney  实收金额
	 * @param sendmoney  赠送金额
	 * @param paymethod 充值方式
	 */

	public void PayzhifubaoMethod(final String realmoney, final String sendmoney, final String paymethod) {
		if ("1".equals(vip_recharge)) { // 开启会员卡付款
			if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值)) { // 具有会员储卡充值权限
				if (StringUtils.isNotBlank(realmoney)) {
					// The pay-account check comes before the isUser check, so with no account
					// configured the confirm dialog posts the recharge without opening a scan
					// dialog, whatever isUser holds.
					if (!LakalaApplication.checkPayAccount()) {// 未配置支付账号
						new ConfirmDialog(mContext, "未配置支付账号", "是否仍然支付？", new IDialogListener() {
							@Override
							public void onSelect(final Context ctx, final IDialogEvent event, final Object... params) {
								if (IDialogEvent.SURE == event) {
									new Add_Task(realmoney, sendmoney, paymethod).execute();
								}

							}
						}).show();
					} else if (otherPayDetail.isUser) {
						showToastMsg("你已使用过其它支付方式！");
					} else {
						// Scan payments use a fresh bill number, the next application bill number
						// plus the current HHmmss time, rather than the billno from the Intent.
						String MemberBillno = LakalaApplication.getInstance().getNextBillno()
								+ DateUtils.getTimeStamp("HHmmss");

						BigDecimal pay = new BigDecimal(realmoney);
						pay = pay.movePointRight(2);
						long payfen = pay.setScale(0, RoundingMode.CEILING).longValue(); // 实际付款的分
						ScanPayDialog bd = new ScanPayDialog(VipRechargeActivity.this, "支付宝条码支付", MemberBillno, payfen,
								PayMethod.支付宝, new IDialogListener() {
									@Override
									public void onSelect(final Context ctx, final IDialogEvent event,
														 final Object... params) {
										if (IDialogEvent.SURE == event) {
											// The recharge is posted only when the dialog reports
											// exactly two values; isUser is not set on this path.
											if (params != null && params.length == 2) {
												new Add_Task(realmoney, sendmoney, paymethod).execute();
												params[1].toString();
											}
										}
									}
								});
						bd.show();

					}
				} else {
					showToastMsg("请输入充值的金额！");
				}
			} else { // 没有充值的相关权限
				showToastMsg("您没有充值的相关权限!");
			}
		} else {
			showToastMsg("后台已经设置此终端不能充值会员卡");
		}
	}

	/**
	 * 微信条码支付
	 *
	 * @param realmoney  实收金额
	 * @param sendmoney  赠送金额
	 * @param paymethod 充值方式
	 */

	public void PayweixinMethod(final String realmoney, final String sendmoney, final String paymethod) {
		// Same checks and flow as the Alipay path, differing only in the dialog title and
		// PayMethod.微信.
		if ("1".equals(vip_recharge)) { // 开启会员卡付款
			if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值)) { // 具有会员储卡充值权限
				if (StringUtils.isNotBlank(realmoney)) {
					if (!LakalaApplication.checkPayAccount()) {// 未配置支付账号
						new ConfirmDialog(mContext, "未配置支付账号", "是否仍然支付？", new IDialogListener() {
							@Override
							public void onSelect(final Context ctx, final IDialogEvent event, final Object... params) {
								if (IDialogEvent.SURE == event) {
									new Add_Task(realmoney, sendmoney, paymethod).execute();
								}

							}
						}).show();
					} else if (otherPayDetail.isUser) {
						showToastMsg("你已使用过其它支付方式！");
					} else {
						String MemberBillno = LakalaApplication.getInstance().getNextBillno()
								+ DateUtils.getTimeStamp("HHmmss");

						BigDecimal pay = new BigDecimal(realmoney);
						pay = pay.movePointRight(2);
						long payfen = pay.setScale(0, RoundingMode.CEILING).longValue(); // 实际付款的分
						ScanPayDialog bd = new ScanPayDialog(VipRechargeActivity.this, "微信条码支付", MemberBillno, payfen,
								PayMethod.微信, new IDialogListener() {
									@Override
									public void onSelect(final Context ctx, final IDialogEvent event,
														 final Object... params) {
										if (IDialogEvent.SURE == event) {
											if (params != null && params.length == 2) {
												new Add_Task(realmoney, sendmoney, paymethod).execute();
												params[1].toString();
											}
										}
									}
								});
						bd.show();
					}
				} else {
					showToastMsg("请输入充值的金额！");
				}
			} else { // 没有充值的相关权限
				showToastMsg("您没有充值的相关权限!");
			}
		} else {
			showToastMsg("后台已经设置此终端不能充值会员卡");
		}
	}

	/**
	 * 获取充值的实收金额：输入金额+赠送金额
	 */
	public String getRealMoney(String realMoney, String sendMoney) {
		String val;
		// Only the blank test uses the sendMoney parameter; both sums read the activity fields
		// realmoney and sendmoney. Example: fields "100" and "20" give 120.0, which
		// MathUtils.getFormat2 formats.
		if (StringUtils.isNotBlank(sendMoney)) {
			double totalAmt = Double.valueOf(realmoney) + Double.valueOf(sendmoney);
			val = MathUtils.getFormat2(totalAmt);
		} else {
			double totalAmt = Double.valueOf(realmoney);
			val = MathUtils.getFormat2(totalAmt);
		}
		return val;
	}

}
