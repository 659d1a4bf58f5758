/*
 * Applies a discount either to a single goods line or to a whole payment, entered either as an
 * amount or as a percentage rate. The constructor picks the target: the BillOrder one edits the
 * goods' sell price, and the amount one sets isPayment and works on payAmount and promoAmount.
 * showTitleRight switches isRate and inputMoney appends typed characters. The confirm button
 * routes the text to saleOffGoods or saleOffPayment, which check it against the price limits and
 * the cashier's minimum rate before reporting SURE to the listener.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.utils.DecimalUtils;
import com.telrevia.utils.LogUtils;
import com.telrevia.utils.StringUtils;

import java.math.BigDecimal;

public class SaleOffDialog extends BaseDialog {
    TextView  inputEt;
    Button saleMoneyBtn;
    Button saleRateBtn;
    /**
     * Only the payment constructor sets this; with the BillOrder constructor it stays false and
     * order is the data used.
     */
    public  boolean isPayment=false;
    BillOrder      order;
    double payAmount;  //原值
    double promoAmount; //抹零
    /**
     * Stays 0 when the application setting is blank, and the rate check then never fails for a
     * non-negative rate.
     */
    int   mincount=0;  //当前最低折扣比率

   /**
    * Changed only by showTitleRight; initViews starts the dialog in amount mode.
    */
   boolean isRate=false;  //是否折扣率
    IDialogListener listener;




    public SaleOffDialog(Context context,BillOrder order,IDialogListener listener) {
        super(context);

        setCancelable(true);
        this.listener=listener;
        this.order=order;
    }
    public SaleOffDialog(Context context,double payAmount,double promoAmount,IDialogListener listener) {
        super(context);
        setCancelable(true);
        this.listener=listener;
        this.payAmount =payAmount;
        this.promoAmount=promoAmount;
        isPayment=true;
        //支付
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disacount_view);
        initViews();
        initEvents();



        // Read once per creation and parsed as an integer percentage.
        String mindiscount=LakalaApplication.getInstance().getMinDiscount();
        if(StringUtils.isNotBlank(mindiscount)){
            mincount=Integer.parseInt(mindiscount);
        }
    }

    public  void initViews(){

        inputEt=(TextView)findViewById(R.id.input_et);
        saleMoneyBtn=(Button)findViewById(R.id.salemoney_btn);
        saleRateBtn=(Button)findViewById(R.id.salerate_btn);
        showTitleRight(1);
    }
    //追加输入的金额或比率
    public  void   inputMoney(String money,boolean isput){
        // In rate mode a character is appended only if the result still parses and stays at most
        // 99, so "9" then "5" gives 95, but a further "0" (950) is dropped and 100 cannot be
        // typed.
        if(isRate){
            String moneys=inputEt.getText().toString();
            String text=moneys+money;
            try{
                double amount=Double.parseDouble(text);
                if(amount<=99){
                    inputEt.append(""+money);
                }
            }
            catch (Exception e){

            }
        }
        else{
            String moneys=inputEt.getText().toString();
            String text=moneys+money;
            try{
                // In amount mode any text that still parses is kept: a lone leading "." fails to
                // parse and is dropped, while "12." parses and is kept.
                Double.parseDouble(text);
                inputEt.append(""+money);

            }
            catch (Exception e){

            }
        }
    }


    public void   inputMoney(int money,boolean isput){
        inputMoney(""+money,isput);
    }


    public  void  saleOffGoods(String money){
        try{
            double dmoney=Double.parseDouble(money);
            if(isRate){
                // A sourceSellprice of 50 at rate 80 gives 40, which must still be at least
                // minprice. The checks run in order: minprice, cashier minimum rate, then a rate
                // above 100. The first failure shows its toast and keeps the dialog open.
                double fdmoney=order.goods.sourceSellprice*dmoney/100;
                if(fdmoney<order.goods.minprice){
                    showCustomToast("商品价格不能小于最低价!");
                }
                else  if(mincount>dmoney){
                    showCustomToast("折扣比率比最低折扣比率低，当前收银员权限不够");
                }
                else if(dmoney>100){
                    showCustomToast("商品价格不能大于销售价格!");
                }
                else{
                    // The new price is written into the order passed to the constructor, so the
                    // listener receives that same object, already recalculated.
                    order.goods.sellprice=fdmoney;
                    order.reCalcuate();
                    dismiss();
                    if(listener!=null)
                        listener.onSelect(getContext(), IDialogEvent.SURE, order);
                }
            }
            else{
                // An amount must lie between minprice and the original sourceSellprice, and also
                // at or above the floor that DecimalUtils.getPercent derives from the absolute
                // original price and mincount.
                if(dmoney<order.goods.minprice){
                    showCustomToast("商品价格不能小于最低价!");
                }
                else if(dmoney>order.goods.sourceSellprice){
                    showCustomToast("商品价格不能大于销售价格!");
                }

                else {
                    BigDecimal bd = new BigDecimal(order.goods.sourceSellprice);
                    double saleMinValue= DecimalUtils.getPercent(bd.abs().doubleValue(), mincount);
                if(saleMinValue<=dmoney){
                    order.goods.sellprice=dmoney;
                    order.reCalcuate();
                    dismiss();

                    if(listener!=null)
                        listener.onSelect(getContext(), IDialogEvent.SURE, order);
                }else {
                    showCustomToast("折扣价比最低折扣价低，当前收银员权限不够");
                }
                }
            }


        }
        catch (Exception e){
            // Parse failures and other exceptions are only logged, which leaves the dialog open
            // with no message.
            e.printStackTrace();
        }
    }

    public  void  saleOffPayment(String money){
        try{
            double dmoney=Double.parseDouble(money);
            if(isRate){
                // The rate checks mirror the goods mode but have no price floor; the rate applies
                // only to payAmount, with promoAmount added back unchanged.
                if(dmoney>100){
                    showCustomToast("折扣金额不能大于原金额!");
                }
                else if(mincount>dmoney){
                    showCustomToast("折扣比率比最低折扣比率低，当前收银员权限不够");
                }
                else{
                    // For example, a payAmount of 200 at rate 90 gives 180, plus promoAmount, the
                    // goods left out of the discount. The listener receives the new amount and the rate.
                    double val=payAmount*dmoney/100+promoAmount;
                    dismiss();
                    if(listener!=null)
                        listener.onSelect(getContext(), IDialogEvent.SURE, val, dmoney);
                }

            }
            else{
                // In amount mode promoAmount is added to both bounds: with payAmount 200 and
                // promoAmount 5 the most allowed is 205, and the least allowed is the getPercent
                // floor plus 5.
                BigDecimal bd = new BigDecimal(payAmount);
                double saleMinValue= DecimalUtils.getPercent(bd.abs().doubleValue(), mincount);
                //当前支付折扣,必须在原价加抹零
                if(dmoney>payAmount+promoAmount){
                    showCustomToast("折扣金额不能大于原金额!");
                }
                else if(dmoney>=saleMinValue+promoAmount){
                    // The listener gets the typed amount with a rate of 0.0, and here it is called
                    // before dismiss, unlike in the rate branch.
                    if(listener!=null)
                        listener.onSelect(getContext(), IDialogEvent.SURE, dmoney, 0.0);
                    dismiss();
                }else {
                    showCustomToast("折扣价比最低折扣价低，当前收银员权限不够");
                }
            }
        }
        catch (Exception e){

        }

    }


    public  void   initEvents(){

        saleMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleRight(1);
            }
        });

        saleRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleRight(2);
            }
        });

        findViewById(R.id.keycancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final  String money=inputEt.getText().toString();
                // Blank input is rejected here, so the discount methods only ever see non-blank
                // text.
                if(StringUtils.isBlank(money)){
                    showCustomToast("请输入折扣!");
                }
                else {
                    if(isPayment){
                        LogUtils.v("++++++++结算页面折扣+++++++++");
                        saleOffPayment(money);
                    }
                    else{
                        LogUtils.v("++++++++单品折扣+++++++++");
                        saleOffGoods(money);
                    }
                }
            }
        });


    }

    /**
     * Flag 1 selects amount mode and 2 selects rate mode; any other value changes nothing. Typed
     * text is kept when switching, so "150" entered in amount mode is then checked as a rate of
     * 150.
     */
    private void showTitleRight(int flag) {
        if (flag == 1) {//销售金额
            isRate = false;
            saleMoneyBtn.setBackgroundResource(R.color.title_color);
            saleRateBtn.setBackgroundResource(R.color.white);
            saleMoneyBtn.setTextColor(0xFFFFFFFF);
            saleRateBtn.setTextColor(0xFF000000);
            inputEt.setHint("金额折扣!");
        } else if (flag == 2) {/*折扣*/
            isRate = true;
            saleRateBtn.setBackgroundResource(R.color.title_color);
            saleMoneyBtn.setBackgroundResource(R.color.white);
            inputEt.setHint("比率折扣!");
            saleMoneyBtn.setTextColor(0xFF000000);
            saleRateBtn.setTextColor(0xFFFFFFFF);
        }
    }

}
