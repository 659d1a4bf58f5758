/*
 * A yes/no dialog that reports CANCEL or SURE to the listener after closing itself. An optional
 * first extra argument that is a Boolean turns on a check where the user must type a random code
 * shown on screen before SURE is accepted.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.StringUtils;

import java.util.Random;

/*
 * 确认提示框
 */
public class ConfirmDialog extends BaseDialog {
    private Button btn_cancel, btn_sure;
    IDialogListener listener;
    String title;
    String msg;
    private TextView tv_title;
    private TextView tv_msg;
    private boolean mobilepay;
    private String code = "";

    /**
     * Any other type of first argument fails the cast, so mobilepay becomes false. With no extra
     * argument, it keeps its default of false.
     */
    public ConfirmDialog(Context context, String title, String msg, IDialogListener listener, Object... param) {
        super(context);
        this.setCancelable(false);
        this.listener = listener;
        this.title = title;
        this.msg = msg;
        if (param.length > 0) {
            try {
                mobilepay = (Boolean) param[0];
            } catch (Exception e) {
                mobilepay = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData attaches the listeners to the
        // buttons that initView looks up.
        this.setContentView(R.layout.dialog_confirm);
        initView();
        initData();
        initParams();
    }

    public static String getSmsCode() {
        Random rand = new Random();
        // nextInt(9999) gives 0 to 9998, and %04d pads it to four digits, so 42 becomes "0042".
        int code = rand.nextInt(9999);
        return String.format("%04d", code);
    }

    private void initView() {
        if (mobilepay) {
            // 移动支付退款时需输入显示的退款码确认
            View v = findViewById(R.id.check_number);
            v.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.tv_number);
            code = getSmsCode();
            tv.setTextColor(Color.RED);
            tv.setText("退款码：" + code);
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_sure = (Button) findViewById(R.id.btn_sure);
    }

    private void initData() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onSelect(getContext(), IDialogEvent.CANCEL);
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // code is only filled in when mobilepay is true, so without it the check is
                // skipped. The typed text must match exactly, leading zeros included.
                if (code.length() > 0) {
                    EditText et = (EditText) findViewById(R.id.et_number);
                    String _code = "" + et.getText();
                    if (!code.equals(_code)) {
                        showCustomToast("退款码不正确");
                        return;
                    }
                }
                // The dialog is dismissed before the listener is told, on both buttons.
                ConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onSelect(getContext(), IDialogEvent.SURE);
                }
            }
        });
    }

    private void initParams() {
        if (StringUtils.isNotBlank(title)) {
            tv_title.setText(title);
        }
        if (StringUtils.isNotBlank(msg)) {
            tv_msg.setText(msg);
        }
    }

}
