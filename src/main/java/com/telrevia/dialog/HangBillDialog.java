/*
 * Lists the suspended bills saved for the current store and lets the cashier take one back or
 * delete it. initParams loads the bills from HangbillDB, and fillContent preselects the first bill
 * and loads its goods from HangbillGoodsDB. The two inner adapters read the dialog's handbills and
 * hangbillGoods fields directly, so replacing or clearing those fields and then calling
 * notifyDataSetChanged is how both lists refresh. Taking a bill removes its rows from both tables
 * and hands the bill and its goods to the listener. Every dismissal also reports DISMISS to that
 * same listener.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.HangBill;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.db.HangbillDB;
import com.telrevia.db.HangbillGoodsDB;

import java.util.ArrayList;

public class HangBillDialog extends BaseDialog {
    private ListView handbillListView;
    private HandBillAdapter billAdapter;
    private ListView goodsListView;
    HandBillGoodsAdapter billGoodsAdapter;
    private Button btn_hangbill_backup;// 返回
    private Button  btn_guadan_del;  //删除按钮
    private Button  btn_guadan_qudan;//取单按钮

    HangbillDB      hangbillDb;  //挂单表
    HangbillGoodsDB hangbillGoodsDb;  //挂单商品表

    /**
     * Null until initParams runs; the bill adapter's getCount treats null as an empty list.
     */
    ArrayList<HangBill>   handbills      = null;      //挂单集合
    /**
     * Replaced with a new list from HangbillGoodsDB on each selection and cleared in place after a
     * delete; the goods adapter reads this field on every call, so reassigning it before
     * notifyDataSetChanged is enough.
     */
    ArrayList<BillOrder>  hangbillGoods  = new ArrayList<BillOrder>();   //选中挂单商品


    String storeid = "";
    /**
     * The bill whose isSelect flag is set; null when no bills were loaded or after the selected
     * bill was deleted, and both the take and delete buttons check for that.
     */
    HangBill     currentHangBill  = null;  //当前选中挂单

    private LayoutInflater layoutInflater;

    IDialogListener listener;

    /**
     * Not cancelable, so the back key does not close it; only the back button or the take button
     * dismiss it.
     */
    public HangBillDialog(Context context,IDialogListener ll) {
        super(context);
        setCancelable(false);
        this.listener = ll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guadan);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置dialog的宽、高为屏幕的宽高
        p.width = d.getWidth();
        p.height = d.getHeight();

        // Applying the attributes stretches the dialog to the full width and height of the display
        // read above.
        getWindow().setAttributes(p);
        layoutInflater = this.getLayoutInflater();
        // initView must run first, because fillContent calls notifyDataSetChanged on the adapters
        // it creates and initEvent attaches listeners to the buttons it finds.
        initView();
        initParams();
        initEvent();
        fillContent();

        // Fires on every dismissal, including the one from the take button, so the listener
        // receives DISMISS as well as SURE and has to tell them apart by the event.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    listener.onSelect(getContext(), IDialogEvent.DISMISS);
                }

            }
        });
    }

    public void initParams(){
        storeid = LakalaApplication.getInstance().getStoreid();     //获取商户号
        hangbillDb      =new HangbillDB(getContext());    //挂单信息表
        hangbillGoodsDb =new HangbillGoodsDB(getContext());  //挂单商品表

        // Loaded once when the dialog is created; later deletes are mirrored by removing from this
        // list rather than by querying again.
        handbills = hangbillDb.getHangBill(storeid);  //通过商户号来查询订单
    }


    public void fillContent(){
        // With no bills, nothing is selected, currentHangBill stays null and the goods list stays
        // empty.
        if(handbills !=null && !handbills.isEmpty()){
            currentHangBill=handbills.get(0);
            currentHangBill.isSelect=true;
            hangbillGoods=hangbillGoodsDb.getBillOrder(storeid,currentHangBill.billno);  //默认选中第一张挂单并加载其商品
            billGoodsAdapter.notifyDataSetChanged();
        }
        billAdapter.notifyDataSetChanged();
    }

    public void initView(){
        handbillListView=(ListView)findViewById(R.id.lv_business_order);
        billAdapter     =new HandBillAdapter();
        handbillListView.setAdapter(billAdapter); // 订单card
        goodsListView   =(ListView)findViewById(R.id.lv_goods_details);
        billGoodsAdapter=new HandBillGoodsAdapter();
        goodsListView.setAdapter(billGoodsAdapter);// 订单card明细

        btn_hangbill_backup=(Button)findViewById(R.id.btn_hangbill_backup); // 返回按钮对象
        btn_guadan_del=(Button)findViewById(R.id.btn_guadan_del);// 删除按钮对象
        btn_guadan_qudan=(Button)findViewById(R.id.btn_guadan_qudan);// 取单按钮对象

    }

    public void initEvent(){
        btn_hangbill_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dismiss();
            }
        });
        btn_guadan_qudan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bill's rows are deleted from both tables before the listener gets them, so
                // afterwards the bill lives only in the objects passed on. With no listener or no
                // selection, the dialog just closes and nothing is deleted.
                dismiss();
               if (listener != null && currentHangBill != null) {
                    hangbillDb.delete("" + currentHangBill.id);         // 删挂单表
                    hangbillGoodsDb.deleteByBillno(currentHangBill.billno); // 删挂单商品表
                    listener.onSelect(getContext(), IDialogEvent.SURE,
                                             currentHangBill, hangbillGoods);
                }
            }
        });

        btn_guadan_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentHangBill!=null){
                        // Only a SURE answer from the confirmation deletes; any other event leaves
                        // the bill untouched.
                        new ConfirmDialog(getContext(),"提示","确定删除当前挂单?",new IDialogListener() {
                            @Override
                            public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                                if(IDialogEvent.SURE==event){
                                    hangbillDb.delete(""+currentHangBill.id);
                                    hangbillGoodsDb.deleteByBillno(currentHangBill.billno);
                                    // Removing the bill from the list keeps it in step with the
                                    // database without a reload. Setting currentHangBill to null
                                    // makes a second press show the prompt to choose a bill
                                    // instead of deleting again.
                                    handbills.remove(currentHangBill);
                                    currentHangBill=null;
                                    billAdapter.notifyDataSetChanged();
                                    hangbillGoods.clear();
                                    billGoodsAdapter.notifyDataSetChanged();
                                }
                            }
                        }).show();

                }
                else{
                    showCustomToast("请选择订单!");
                }
            }
        });
    }

    class HandBillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return handbills == null ? 0 : handbills.size();
        }

        @Override
        public Object getItem(int position) {
            return handbills.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id changes when an earlier bill is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated and its holder stored as the tag only when
            // convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.dialog_hand_bill_item, null);
                viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            final HangBill hbBill = handbills.get(position);
            // The row number is 1-based, so position 0 shows 1.
            viewHolder.indexNoTv.setText(""+(position+1));
            viewHolder.orderNoTv.setText(hbBill.billno);
            // The background is set in both branches because a recycled row may still carry the
            // colour of the bill it showed before.
            if(hbBill.isSelect){
                viewHolder.dataPanel.setBackgroundResource(R.color.menu_add);
            }
            else{
                viewHolder.dataPanel.setBackgroundResource(R.color.white);
            }
            // A fresh click listener is set on each bind, so a recycled row selects the bill it
            // now shows and not the one it held earlier.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the previous flag first keeps at most one row highlighted.
                    if(currentHangBill!=null){
                        currentHangBill.isSelect=false;
                    }
                    currentHangBill=hbBill;
                    hbBill.isSelect=true;
                    // Each click queries the goods table again, even when the bill is already
                    // selected.
                    hangbillGoods=hangbillGoodsDb.getBillOrder(storeid, hbBill.billno);
                    billAdapter.notifyDataSetChanged();
                    billGoodsAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }


        class ViewHolder {
            /**
             * 序号.
             */
            TextView indexNoTv;
            /**
             * 订单号.
             */
            TextView orderNoTv;
            /**
             * 行背景面板.
             */

            LinearLayout dataPanel;

            ViewHolder(View v){
                dataPanel=(LinearLayout)v.findViewById(R.id.data_panel);
                indexNoTv=(TextView)v.findViewById(R.id.indexno_tv);
                orderNoTv=(TextView)v.findViewById(R.id.orderno_tv);
            }
        }
    }

    class HandBillGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hangbillGoods != null ? hangbillGoods.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return hangbillGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.dialog_hand_billgoods_item, null);
                viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)convertView.getTag();
            }

            BillOrder bOrder=hangbillGoods.get(position);
            // reCalcuate is called on each bind before totalprice is shown, so the total is
            // refreshed from the bean rather than read as stored.
            bOrder.reCalcuate();
            viewHolder.indexNoTv.setText(""+(position+1));
            viewHolder.nameTv.setText(""+bOrder.goods.name);
            viewHolder.numberTv.setText(""+bOrder.num);
            viewHolder.sellPriceTv.setText(""+bOrder.goods.sellprice);
            viewHolder.totalPriceTv.setText("￥"+bOrder.totalprice);
            return convertView;
        }


        class ViewHolder {
            /**
             * 序号.
             */
            TextView indexNoTv;
            /**
             * 名称.
             */
            TextView nameTv;
            /**
             * 商品数量.
             */
            TextView numberTv;
            /**
             * 商品销售价.
             */
            TextView sellPriceTv;
            /**
             * 总额
             */
            TextView totalPriceTv;

            ViewHolder(View v){
                totalPriceTv=(TextView)v.findViewById(R.id.totalprice_tv);
                sellPriceTv=(TextView)v.findViewById(R.id.sellprice_tv);
                numberTv=(TextView)v.findViewById(R.id.number_tv);
                nameTv=(TextView)v.findViewById(R.id.name_tv);
                indexNoTv=(TextView)v.findViewById(R.id.indexno_tv);
            }
        }
    }




}
