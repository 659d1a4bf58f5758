/*
 * Provides a member lookup screen: the cashier supplies a member card number, the activity posts
 * it to the member-info service, shows name, code, phone, points and balance, and then enables the
 * follow-up actions (order list, loss report, reopening, card reissue, recharge). A number can
 * arrive three ways: typed into et_member_query, read from a card block through
 * LakalaApplication.mHardwareOpt's checkCard callback, or read from an NFC tag through foreground
 * dispatch when the "readnfc" preference is "1". Both card paths write the number into the field
 * and press the query button programmatically. A successful QueryVipTask fills the shared
 * memberInfo and member_*_text fields, and each action handler checks member_code_info_text before
 * it reads memberInfo.
 */
package com.telrevia.activity;

import com.telrevia.constant.Net_URL;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseActivity;
import com.telrevia.base.IDialogListener;
import com.telrevia.base.MyAsyncTask;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.MemberInfo;
import com.telrevia.dialog.ConfirmDialog;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.CashierCheckUtils;
import com.telrevia.utils.CashierRoleEnum;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringByteUtils;
import com.telrevia.utils.StringUtils;
import com.sunmi.NfcUtils;
import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.payservice.hardware.aidl.ReadCardCallback;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员查询
 */
public class MemberActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the anonymous listeners and dialogs use it as their
     * Context.
     */
    private Context mContext;
    /**
     * 门店ID
     */
    private String storeid;
    /**
     * 用户
     */
    private String usercode;
    /**
     * 返回
     */
    private LinearLayout btn_member_backup;

    /**
     * 会员订单
     */
    private Button btn_member_scan;
    /**
     * 输入会员号
     */
    private EditText et_member_query;
    /**
     * 查询按钮
     */
    private Button btn_member_query;
    /**
     * 姓名
     */
    private TextView tv_member_name_info;
    /**
     * 会员号
     */
    private TextView tv_member_code_info;
    /**
     * 余额
     */
    private TextView tv_member_money_info;
    /**
     * 积分
     */
    private TextView tv_member_points_info;
    /**
     * 电话
     */
    private TextView tv_member_phone_info;
    /**
     * 挂失
     */
    private Button btn_member_lost;
    /**
     * 重新开通
     */
    private Button btn_member_open;
    /**
     * 重新补卡
     */
    private Button btn_member_reapp;
    /**
     * 充值
     */
    private Button btn_member_recharge;

    /**
     * Text taken from et_member_query on the last query click; QueryVipTask keeps its own copy
     * from construction.
     */
    private String code;
    private String member_name_info_text;
    /**
     * Non-blank only after a query succeeded with a non-null memberInfo, so every action handler
     * tests this field before dereferencing memberInfo.
     */
    private String member_code_info_text;
    private String member_money_info_text;
    private String member_phone_info_text;
    private String member_points_info_text;
    // 会员返回
    private MemberInfo memberInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.member_records);
        mContext = this;
        initView();
        initData();
        initParams();
        // Only the value "1" selects NFC; any other value, including the "" default, starts
        // hardware card polling at once through checkCard.
        String readnfc = SharedPreferencesUtil.getString("readnfc", "");
        if ("1".equals(readnfc)) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                showToastMsg("这个设备不支持NFC.");
            } else if (!nfcAdapter.isEnabled()) {
                showToastMsg("没有开启NFC.");
            } else {
                // nfcEnable stays false when the device has no adapter or NFC is switched off,
                // which makes onResume, onPause and onNewIntent do nothing.
                nfcEnable = true;
            }
        }else {
            checkCard();
        }
    }

    /**
     * Both values are read once in onCreate; usercode is sent as usercode or operatorcode in every
     * request and passed to each launched activity, and is "" when no login name is stored.
     */
    public void initParams() {
        storeid = LakalaApplication.getStoreid();
        usercode = SharedPreferencesUtil.getString("LOGIN_USER_NAME", "");
    }

    public void initView() {
        // 返回
        btn_member_backup = (LinearLayout) findViewById(R.id.btn_member_backup);
        // 会员订单
        btn_member_scan = (Button) findViewById(R.id.btn_member_scan);
        // 输入会员号
        et_member_query = (EditText) findViewById(R.id.et_member_query);
        // On each key release with the field empty, card polling is restarted, since checkCard
        // only polls while the field is empty; returning false leaves normal key handling to the
        // EditText.
        et_member_query.setOnKeyListener(new View.OnKeyListener() {
                                        @Override
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                                String cardno = "" + et_member_query.getText();
                                                if (cardno.length() == 0) {
                                                    checkCard();
                                                }
                                            }
                                            return false;
                                        }
                                    }
        );
        // 查询按钮
        btn_member_query = (Button) findViewById(R.id.btn_member_query);
        // 姓名
        tv_member_name_info = (TextView) findViewById(R.id.tv_member_name_info);
        // 会员号
        tv_member_code_info = (TextView) findViewById(R.id.tv_member_code_info);
        // 余额
        tv_member_money_info = (TextView) findViewById(R.id.tv_member_money_info);
        // 积分
        tv_member_points_info = (TextView) findViewById(R.id.tv_member_points_info);
        // 电话
        tv_member_phone_info = (TextView) findViewById(R.id.tv_member_phone_info);
        // 挂失
        btn_member_lost = (Button) findViewById(R.id.btn_member_lost);
        // 重新开通
        btn_member_open = (Button) findViewById(R.id.btn_member_open);
        // 重新补卡
        btn_member_reapp = (Button) findViewById(R.id.btn_member_reapp);
        // 充值
        btn_member_recharge = (Button) findViewById(R.id.btn_member_recharge);
    }

    public void initData() {
        // 返回
        btn_member_backup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        // 会员订单
        btn_member_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // memberInfo is read only behind this check, so the order screen opens only after
                // a successful query.
                if (StringUtils.isNotBlank(member_code_info_text)) {
                    Intent intent = new Intent(mContext,
                            VipReturnOrderActivity.class);
                    intent.putExtra("membercode", memberInfo.getCode());
                    intent.putExtra("storeid", memberInfo.getStoreid());
                    intent.putExtra("usercode", usercode);
                    mContext.startActivity(intent);
                } else {
                    showToastMsg("请先查询会员的相关信息！");
                }
            }
        });
        // 查询按钮
        btn_member_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is rejected with a toast and no request is sent.
                code = et_member_query.getText().toString();
                if (StringUtils.isNotBlank(code)) {
                    new QueryVipTask(code).execute();
                } else {
                    showToastMsg("请输入会员号!");
                }
            }
        });
        // 挂失
        btn_member_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The loss report needs a queried member and a confirmation; only the SURE event
                // starts Vip_Lost_AsyncTask, and any other event just closes the dialog.
                if (StringUtils.isNotBlank(member_code_info_text)) {
                    new ConfirmDialog(mContext, "提示", "确定挂失当前的会员卡",
                            new IDialogListener() {
                                @Override
                                public void onSelect(Context ctx,
                                                     IDialogEvent event, Object... params) {
                                    if (IDialogEvent.SURE == event) {
                                        new Vip_Lost_AsyncTask().execute();
                                    }
                                }
                            }).show();
                } else {
                    showToastMsg("请先查询会员的相关信息！");
                }
            }
        });
        // 重新开通
        btn_member_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard and confirmation pattern as the loss report, but it starts
                // NotLost_AsyncTask.
                if (StringUtils.isNotBlank(member_code_info_text)) {
                    new ConfirmDialog(mContext, "提示", "确定重新开通挂失的会员卡",
                            new IDialogListener() {
                                @Override
                                public void onSelect(Context ctx,
                                                     IDialogEvent event, Object... params) {
                                    if (IDialogEvent.SURE == event) {
                                        new NotLost_AsyncTask().execute();
                                    }
                                }
                            }).show();
                } else {
                    showToastMsg("请先查询会员的相关信息！");
                }
            }
        });
        // 重新补卡
        btn_member_reapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(member_code_info_text)) {
                    showToastMsg("请先查询会员的相关的信息！");
                    return;
                } else {
                    new ConfirmDialog(mContext, "提示", "确定给该会员重新补卡",
                            new IDialogListener() {
                                @Override
                                public void onSelect(Context ctx,
                                                     IDialogEvent event, Object... params) {
                                    // The reissue screen receives the member's code, store, user
                                    // id, bill number and balance, plus the logged-in usercode.
                                    if (IDialogEvent.SURE == event) {
                                        Intent intent = new Intent(mContext,
                                                VipReappActivity.class);
                                        intent.putExtra("membercode",
                                                memberInfo.getCode());
                                        intent.putExtra("storeid",
                                                memberInfo.getStoreid());
                                        intent.putExtra("userid",
                                                memberInfo.getUserid());
                                        intent.putExtra("billno",
                                                memberInfo.getBillno());
                                        intent.putExtra("nowmoney",
                                                memberInfo.getNowmoney());
                                        intent.putExtra("usercode", usercode);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }).show();
                }
            }
        });

        // 充值
        btn_member_recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(member_code_info_text)) {
                    showToastMsg("请先查询会员的相关的信息！");
                    return;
                } else {
                    // Besides a queried member, recharge requires the current cashier to hold the
                    // 储卡充值 role; without it only a toast is shown.
                    if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值)) {
                        Intent intent = new Intent(mContext, VipRechargeActivity.class);
                        intent.putExtra("membername", memberInfo.getName());
                        intent.putExtra("membercode", memberInfo.getCode());
                        intent.putExtra("mobile", memberInfo.getMobile());
                        intent.putExtra("totalpoint", memberInfo.getTotalpoint());
                        intent.putExtra("nowmoney", memberInfo.getNowmoney());
                        intent.putExtra("storeid", memberInfo.getStoreid());
                        intent.putExtra("userid", memberInfo.getUserid());
                        intent.putExtra("billno", memberInfo.getBillno());
                        intent.putExtra("usercode", usercode);
                        mContext.startActivity(intent);
                    } else {
                        showToastMsg("当前操作员没有储卡充值的权限！");
                    }
                }

            }
        });

    }
    /**
     * 查询会员信息
     */
    class QueryVipTask extends
            MyAsyncTask<Void, Void, Void> {

        /**
         * Card number captured at construction, so later edits to the field do not change a
         * running query.
         */
        String code;

        QueryVipTask(String code) {
            super();
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog shown here is dismissed first thing in onPostExecute, whether the
            // request succeeded or not.
            showCustomDialogLoading();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialogLoading();

            // If the request succeeded but memberInfo is still null, nothing is updated. A failed
            // later query leaves the previous member's data and gate fields in place.
            if (isOk()) {
                if (memberInfo != null) {
                    tv_member_name_info.setText(memberInfo.getName());
                    tv_member_code_info.setText(memberInfo.getCode());
                    tv_member_phone_info.setText(memberInfo.getMobile());
                    // Points and balance are concatenated with "" to turn them into text for
                    // setText.
                    tv_member_points_info.setText(memberInfo.getTotalpoint() + "");
                    tv_member_money_info.setText(memberInfo.getNowmoney() + "");

                    // The gate fields are read back from the TextViews, trimmed, after they have
                    // been filled from memberInfo.
                    member_name_info_text = tv_member_name_info.getText().toString().trim();
                    member_code_info_text = tv_member_code_info.getText().toString().trim();
                    member_phone_info_text = tv_member_phone_info.getText().toString().trim();
                    member_points_info_text = tv_member_points_info.getText().toString().trim();
                    member_money_info_text = tv_member_money_info.getText().toString().trim();
                }
            } else {
                showToastMsg(getMsg());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Request body: code, storeid, devicecode from preferences (default ""), and usercode.
            String devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", code);
            map.put("storeid", storeid);
            map.put("devicecode", devicecode);
            map.put("usercode", usercode);
            String url = Net_URL.MemberInfoURL;
            // The map is serialized to one JSON string and passed with the parameter name "json";
            // when the reply is null, type and msg stay unset.
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
            if (obj != null) {
                this.type = obj.getString("type");
                this.msg = obj.getString("msg");
                System.out.println("------返回的信息为" + msg);
                // Only type "1" with a non-null data object replaces memberInfo. It is written
                // here on the background thread and read in onPostExecute on the UI thread.
                if ("1".equals(this.type)) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        memberInfo = JSON.toJavaObject(data, MemberInfo.class);
                    }
                }
            }
            return null;
        }
    }

    /**
     * 重新开通
     */
    class NotLost_AsyncTask extends
            MyAsyncTask<Void, Void, Void> {
        public NotLost_AsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialogLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // memberInfo is non-null here because the click handler only starts this task when
            // member_code_info_text is non-blank.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("membercode", memberInfo.getCode());
            map.put("storeid", memberInfo.getStoreid());
            map.put("userid", memberInfo.getUserid());
            map.put("billno", memberInfo.getBillno());
            // The fixed values paymethod 3, zero amounts and the unchanged nowmoney match the loss
            // task; only type (5 here, 4 there), memo and URL differ.
            map.put("paymethod", 3);
            map.put("type", 5);
            map.put("ywmoney", 0);
            map.put("realmoney", 0);
            map.put("sendmoney", 0);
            map.put("nowmoney", memberInfo.getNowmoney());
            map.put("operatorcode", usercode);
            map.put("memo", "重新开通");
            // Only type and msg are kept from the reply; no member fields are refreshed after
            // reopening.
            String url = Net_URL.MemberNotLostURL;
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
            if (obj != null) {
                this.type = obj.getString("type");
                this.msg = obj.getString("msg");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialogLoading();
            if (isOk()) {
                showToastMsg("重新开通成功");
            } else {
                showToastMsg(getMsg());
            }
        }
    }

    /**
     * 挂失
     */
    class Vip_Lost_AsyncTask extends
            MyAsyncTask<Void, Void, Void> {

        public Vip_Lost_AsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialogLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Built the same way as NotLost_AsyncTask's body, relying on the same memberInfo guard
            // in the click handler.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("membercode", memberInfo.getCode());
            map.put("storeid", memberInfo.getStoreid());
            map.put("userid", memberInfo.getUserid());
            map.put("billno", memberInfo.getBillno());
            map.put("paymethod", 3);
            map.put("type", 4);
            map.put("ywmoney", 0);
            map.put("realmoney", 0);
            map.put("sendmoney", 0);
            map.put("nowmoney", memberInfo.getNowmoney());
            map.put("operatorcode", usercode);
            map.put("memo", "挂失");
            String url = Net_URL.MemberLostURL;
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
            if (obj != null) {
                this.type = obj.getString("type");
                this.msg = obj.getString("msg");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialogLoading();
            if (isOk()) {
                showToastMsg("挂失成功");
            } else {
                showToastMsg(getMsg());
            }
        }
    }


    /**************************************
     * 读卡
     ************************************************/

    private HardwareOpt hardwareOpt;
    /**
     * 密码类型(0x00代表A , 0x01代表B)
     */
    private int keyType = 0;
    /**
     * 块地址(除以4余3的是控制块)
     */
    private int blockAddress = 5;

    /**
     * Receives the reader callbacks, which arrive on binder threads, and handles them on the main
     * thread: what 1 carries a detected PayCardInfo, what 2 carries an error text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayCardInfo info = (PayCardInfo) msg.obj;
                    // A null card info ends handling with a toast and does not restart polling.
                    if (info == null) {
                        showToastMsg("已读取到卡资料");
                        return;
                    }
                    // After authentication, the block is read and a query is fired only when the
                    // number differs from the field. An empty read result clears a non-empty field
                    // without querying.
                    boolean isM1Auto = m1auth();
                    if (isM1Auto) {
                        String cardNoRead = m1readblock();
                        String cardno = "" + et_member_query.getText();
                        if (!cardNoRead.equals(cardno)) {
                            et_member_query.setText(cardNoRead);
                            btn_member_query.performClick();
                        }
                    }
                    else {
                        // When authentication fails, the current check is cancelled; m1auth has
                        // already powered the card off and shown a toast.
                        if (hardwareOpt != null) {
                            try {
                                LakalaApplication.mHardwareOpt.cancelCheckCard();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Failures while powering the card off are ignored so that polling is still
                    // restarted below.
                    try {
                        LakalaApplication.mHardwareOpt.cardOff(keyType);
                    } catch (Exception e) {
                    }
                    // Polling only resumes while the field is empty, so after a number is filled
                    // in, the next card is read only once the field is cleared and a key is
                    // released.
                    checkCard();
                    break;
                // On a reader error, the pending check is cancelled and polling restarted in the
                // same way.
                case 2:

                    String error = getString(R.string.check_card_error) + msg.obj;
                    if (hardwareOpt != null) {
                        try {
                            LakalaApplication.mHardwareOpt.cancelCheckCard();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    checkCard();
                    break;
            }
        }
    };


    /**
     * Stub handed to the hardware service by checkCard; its methods only log and forward Messages
     * to mHandler.
     */
    private ReadCardCallback readCardCallback = new ReadCardCallback.Stub() {

        @Override
        public void onCardDetected(PayCardInfo info) throws RemoteException {
            LogUtils.e("onCardDetected:" + info.toString());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            MemberActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            LogUtils.e("onError:" + code + " " + message);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "code:" + code + " message:" + message;
            MemberActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onStartCheckCard() throws RemoteException {
            // Only logs; no message is posted when checking starts.
            LogUtils.e("onStartCheckCard:正在检卡");
        }
    };


    /**
     * Starts a card check only while the field is empty, and stores the application's reader in
     * hardwareOpt, whose non-null value the handler and onDestroy test before cancelling. A
     * RemoteException is only printed.
     */
    private void checkCard() {
        try {
            String cardno = "" + et_member_query.getText();
            if (cardno.length() <= 0) {
                hardwareOpt = LakalaApplication.mHardwareOpt;
                if (hardwareOpt != null) {
                    hardwareOpt.checkCard(8, readCardCallback, 120);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * M1卡验证密码
     *
     * @return
     */
    private boolean m1auth() {
        boolean authOk = false;
        try {
            byte[] keyData = StringByteUtils.hexStringToBytes("080306090504");
            // The key type, block 5 and key bytes are passed as-is; a return of 0 counts as
            // success and any other value as failure.
            int i = LakalaApplication.mHardwareOpt.mifareAuth(keyType, blockAddress, keyData);
            if (i == 0) {
                authOk = true;
            } else {
                // On failure the card is powered off here as well, and false is returned so the
                // handler cancels the check.
                showToastMsg(getString(R.string.m1auth) + getString(R.string.fail) + "或取卡太快");
                LakalaApplication.mHardwareOpt.cardOff(keyType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            showToastMsg(getString(R.string.m1auth) + getString(R.string.fail));
        }
        return authOk;
    }

    /**
     * M1卡读块数据
     *
     * @return
     */
    private String m1readblock() {
        // Returns "" when the read returns non-zero or throws.
        String cardNo = "";
        try {
            // The block is read into a 260-byte buffer, the whole buffer is turned into a hex
            // string, and getCardNo extracts the number from it.
            byte[] blockData = new byte[260];
            int i = LakalaApplication.mHardwareOpt.mifareReadBlock(blockAddress, blockData);
            if (i == 0) {
                cardNo = getCardNo(StringByteUtils.bytesToHexString(blockData));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            showToastMsg(getString(R.string.m1readblock) + getString(R.string.fail));
        }
        return cardNo;
    }

    /**
     * Keeps the hex text before the first "F" and drops its first four characters. Example:
     * "0000123456FF…" has "F" at 10, giving "0000123456" and then "123456". An "F" before index 4,
     * or none at all (-1), yields "".
     */
    private String getCardNo(String blockData) {
        if (blockData.indexOf("F") < 4) {
            return "";
        }
        String cardno = blockData.substring(0, blockData.indexOf("F"));
        cardno = cardno.substring(4);
        return cardno;
    }

    /**
     * Cancels a check left pending by checkCard; it is skipped when no reader was ever obtained,
     * and a RemoteException is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (hardwareOpt != null) {
                hardwareOpt.cancelCheckCard();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
/****************************NFC*********************************************/


    NfcAdapter nfcAdapter;
    /**
     * True only when "readnfc" is "1" and an enabled adapter exists; it gates every NFC method
     * below.
     */
    boolean nfcEnable = false;

    /**
     * Tag intents arrive here because onResume dispatches them to this same SINGLE_TOP activity.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (nfcEnable) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {

                // Reads block 5 with the same key bytes that m1auth uses, after playing a beep.
                byte[] keyData = StringByteUtils.hexStringToBytes("080306090504");
                try {
                    NfcUtils.playBeepSound(MemberActivity.this);
                    byte[] blockData = NfcUtils.readCard(tag, 5, keyData);
                    String cardno = NfcUtils.bytesToHex(blockData);
                    // Keeps the hex prefix before the first "F", so "12345FFFF" becomes "12345";
                    // with no "F", substring throws and the catch shows the exception message. The
                    // query is fired even when the number has not changed.
                    cardno = cardno.substring(0, cardno.indexOf("F"));
                    et_member_query.setText(cardno);

                    btn_member_query.performClick();

                } catch (Exception e) {
                    showToastMsg(e.getMessage());
                }

            }
        }

    }

    /**
     * Foreground dispatch is disabled on pause so that it is only active while the activity is
     * resumed, pairing with onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcEnable && nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcEnable && nfcAdapter != null) {
            IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter[] filters = new IntentFilter[]{tagDetected};
            // SINGLE_TOP makes discovered tags reach onNewIntent of this instance rather than
            // start a new activity; only ACTION_TAG_DISCOVERED is filtered, with no tech list.
            Intent intent = new Intent(this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);

        }
    }


    /**
     * Holds the last tag taken from an intent in onNewIntent; it is used only there.
     */
    Tag tag;
}
