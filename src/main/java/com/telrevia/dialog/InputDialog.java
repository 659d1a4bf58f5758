/*
 * Asks for a payment amount in yuan, prefilled from a default given in fen, and reports the
 * entered value back to the listener in fen. fillContent converts the default for display. The
 * confirm button parses the text, validates it and converts it back before dismissing.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.StringUtils;

import java.math.BigDecimal;

public class InputDialog extends  BaseDialog {
    TextView titleTv;
    EditText amountTv;

    String hint;

    long amount;//缺省显示金额(分)

    String storeid;

    String title;



    IDialogListener listener;

    public InputDialog(Context context,String title,long amount,IDialogListener listener) {
        super(context);
        setCancelable(false);
        this.title=title;
        this.listener=listener;
        this.amount=amount;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_pay);
       initViews();
        initEvents();
        fillContent();

    }


    public  void  fillContent(){
        if(StringUtils.isNotBlank(title)) {
            titleTv.setText(title);
        };
        // A default of zero or less leaves the field empty. Otherwise the fen are scaled by 0.01,
        // so 1250 becomes 12.5 before getFormat2 formats it, and the result is used as both text
        // and hint.
        if(amount>0){
            String money=MathUtils.getFormat2(new BigDecimal(amount).multiply(new BigDecimal(0.01)));
            amountTv.setText(money);
            amountTv.setHint(money);
        }
    }


    public   void   initViews() {


        titleTv=(TextView)findViewById(R.id.title_tv);

        amountTv=(EditText)findViewById(R.id.amount_tv);

    }


    public  void   initEvents(){
        // 取消按钮
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.this.dismiss();
            }
        });

        // 确定按钮：校验金额后以分回调
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text=amountTv.getText().toString();
                double val=0;
                try {
                    // Empty or non-numeric text throws here and is caught below, so it gets the
                    // same toast as a value of zero or less, and the dialog stays open.
                    val=Double.parseDouble(text);
                    if(val<=0){
                        showCustomToast("请输入正确支付金额!");
                        return;
                    }
                }
                catch (Exception e){
                    showCustomToast("请输入正确支付金额!");
                    return;
                }
                if(listener!=null){
                    // Yuan are converted back to fen and rounded, so 12.34 becomes 1234; the
                    // listener is called before dismiss.
                    listener.onSelect(getContext(), IDialogEvent.SURE,Math.round(val*100));
                }
                dismiss();
            }
        });


    }
}
