/*
 * Asks for a unit price using the same layout as the quantity dialog, with the title and hint set
 * in code rather than from resources. On confirm, the parsed price goes into the order's goods
 * before the listener receives it. Cancel closes the dialog without calling the listener.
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

public class AddGoodsPriceDialog extends BaseDialog {

    EditText et_number;
    Button btn_addgoods_cancel, btn_addgoods_sure;
    TextView tvTitle;
    IDialogListener listener;
    BillOrder order;

    public AddGoodsPriceDialog(Context context, BillOrder order, IDialogListener listener) {
        super(context);
        this.setCancelable(true); // 设置窗口可以按退鍵取消
        this.listener = listener;
        this.order = order;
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
        // The layout's own title and hint are replaced here because it is shared with the quantity
        // dialog.
        tvTitle.setText("单品单价");
        et_number.setHint("请输入商品的单价");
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
                ChangeGoodsPrice();
            }
        });
    }

    /**
     * Sets order.goods.sellprice, not the quantity. order.goods must not be null.
     */
    private void ChangeGoodsPrice() {
        String et_num = et_number.getText().toString().trim();
        // A blank field and a number that fails to parse both keep the dialog open and only show a
        // toast.
        if (StringUtils.isNotBlank(et_num)) {
            double double_et_num;
            try {
                double_et_num = Double.valueOf(et_num);
            } catch (NumberFormatException e) {
                showCustomToast("请输入商品单价");
                return;
            }
            order.goods.sellprice = double_et_num;
            // The dialog is dismissed before the listener is called, so the listener should not
            // count on it still being shown.
            dismiss();
            if (listener != null) {
                listener.onSelect(getContext(), IDialogEvent.SURE, double_et_num);
            }
        } else {
            showCustomToast("请输入商品单价");
        }
    }
}
