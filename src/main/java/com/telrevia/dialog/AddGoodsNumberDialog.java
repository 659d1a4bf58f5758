/*
 * Asks for a goods quantity, with the title and hint picked by flag: 1 means adding goods and any
 * other value means selling. The confirm button parses the typed text, writes it into the order's
 * num, closes the dialog and only then tells the listener, while the cancel button just closes it
 * without calling the listener.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.StringUtils;

public class AddGoodsNumberDialog extends BaseDialog {

    EditText et_number;
    Button btn_addgoods_cancel, btn_addgoods_sure;
    TextView tvTitle;
    IDialogListener listener;
    BillOrder order;
    /**
     * Only the value 1 is tested; every other value gives the sale texts.
     */
    int flag;

    public AddGoodsNumberDialog(Context context, BillOrder order, int flag, IDialogListener listener) {
        super(context);
        this.setCancelable(true); // 设置窗口可以按退鍵取消
        this.listener = listener;
        this.order = order;
        this.flag = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.addgoods_change_num);
        initView();
        initEvents();
    }


    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_addgoods_cancel = (Button) findViewById(R.id.btn_addgoods_cancel);
        btn_addgoods_sure = (Button) findViewById(R.id.btn_addgoods_sure);
        if (flag == 1) {
            tvTitle.setText(getContext().getString(R.string.addGoodsNum));
            et_number.setHint(getContext().getString(R.string.addGoodsNumTips));
        } else {
            tvTitle.setText(getContext().getString(R.string.saleGoodsNum));
            et_number.setHint(getContext().getString(R.string.saleGoodsNumTips));
        }
    }

    private void initEvents() {
        btn_addgoods_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btn_addgoods_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeGoodsNum();
            }
        });
    }

    /**
     * Blank or unparsable text shows the same toast and leaves the dialog open. For example, "2.5"
     * sets order.num to 2.5 and passes 2.5 to the listener.
     */
    private void ChangeGoodsNum() {
        String et_num = et_number.getText().toString().trim();
        if (StringUtils.isNotBlank(et_num)) {
            double double_et_num;
            try {
                double_et_num = Double.valueOf(et_num);
            } catch (NumberFormatException e) {
                showCustomToast("请输入商品数量");
                return;
            }
            // The order is changed before the listener runs, so the listener already sees the new
            // quantity.
            order.num = double_et_num;
            dismiss();
            if (listener != null) {
                listener.onSelect(getContext(), IDialogEvent.SURE, double_et_num);
            }
        } else {
            showCustomToast("请输入商品数量");
        }
    }
}
