/*
 * Sends receipts to a Bluetooth printer over an RFCOMM serial socket. A caller builds an instance
 * for one device address, then calls a print method. Two page builders turn either a sale or a
 * cashier reconciliation into a list of GB2312-encoded lines. The print method writes those lines
 * to the output stream in order and flushes once. The socket and stream are static, so every
 * instance shares one printer link; connect replaces that link and the static disconnect clears
 * it. Receipt heading and footer lines come from the application's shared sale settings.
 */
package com.telrevia.bluetoothservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.BillOrder;
import com.telrevia.bean.PaymentDetail;
import com.telrevia.bean.SellLogRela;
import com.telrevia.utils.OrderNumUtils;
import com.telrevia.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙即时打印服务
 */

public class PrintDataService {

    private Context context = null;
    private String deviceAddress = null;
    /**
     * Android returns null from getDefaultAdapter on a device without Bluetooth, and the
     * constructor then throws when it resolves the device.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice device = null;
    /**
     * A connect from any instance replaces this socket, even while another instance is writing to
     * the stream.
     */
    private static BluetoothSocket bluetoothSocket = null;
    private static OutputStream outputStream = null;
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //SPP服务UUID号
    /**
     * Per instance, unlike the socket. A new instance always reconnects even if another one
     * already holds the shared socket, which is then closed. After a disconnect the shared stream
     * is gone, so an instance that had connected connects again.
     */
    private boolean isConnection = false;

    /**
     * Only resolves the device object; no connection is opened until a print call or connect.
     * getRemoteDevice throws IllegalArgumentException for a malformed address, one not in the form
     * of six colon-separated hex pairs.
     */
    public PrintDataService(Context context, String deviceAddress) {
        this.context = context;
        this.deviceAddress = deviceAddress;
        this.device = bluetoothAdapter.getRemoteDevice(this.deviceAddress);
    }

    /**
     * Reads the name from the device resolved in the constructor; Android returns null when the
     * name cannot be read.
     */
    public String getDeviceName() {
        return this.device.getName();
    }

    //连接
    public void connect() {
        // Returns early only when this instance already connected and no disconnect came since.
        if (isConnection && outputStream != null) {
            return;
        } else try {
            // When the link does not come up, the socket and stream are closed and cleared, so
            // nothing is written to a stale stream. A failure after it is up (isDiscovering needs
            // the scan permission on newer systems) keeps the link.
            BluetoothSocket previous = bluetoothSocket;
            bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid); //创建一个Socket通信
            // The shared socket of an earlier connect is closed, unless the same socket came back.
            if (previous != null && previous != bluetoothSocket) {
                previous.close(); //关闭上一个连接
            }
            // Blocks the calling thread until the printer answers or the attempt fails, so a
            // caller on the UI thread waits for it.
            bluetoothSocket.connect(); //连接
            outputStream = bluetoothSocket.getOutputStream();//得到蓝牙数据输出流
            // Set only after the stream is obtained, so the catch can tell a link that never came
            // up from a later failure.
            isConnection = true;
            if (bluetoothAdapter.isDiscovering()) //如果蓝牙服务正在扫描
            {
                System.out.println("关闭适配器！");
                bluetoothAdapter.cancelDiscovery(); //停止
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isConnection || outputStream == null) {
                disconnect();
            }
        }

    }

    //断开连接 -- 静态方法
    public static void disconnect() {
        System.out.println("断开蓝牙设备连接");
        try {
            // The socket is closed before the stream; either may be absent, e.g. before any
            // connect. Both are cleared, so the next print connects again.
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bluetoothSocket = null;
        outputStream = null;
    }

    //系统购买单笔数据打印
    public void  PrintData(String billno, String billMoney, String getMoney, String returnMoney, String membername, String membercode, String memberpoints, String nowmoney, ArrayList<BillOrder> orders, int payType){      //蓝牙打印
        if (isConnection && outputStream != null) {
            System.out.println("开始打印！！");
            try {
                List<byte[]> data = getPrintPage(billno, billMoney, getMoney, returnMoney, membername, membercode, memberpoints, nowmoney,null,orders,null,null,payType);
                for (int i = 0; i < data.size(); i++) {
                    byte[] _data = data.get(i);
                    outputStream.write(_data);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{ //连接
            // If the link does not come up, connect leaves outputStream null, so the first write
            // below throws a NullPointerException that the catch logs; nothing is printed and no
            // error reaches the caller.
            connect();
            try {
                List<byte[]> data = getPrintPage(billno, billMoney, getMoney, returnMoney, membername, membercode, memberpoints, nowmoney,null,orders,null,null,payType);
                for (int i = 0; i < data.size(); i++) {
                    byte[] _data = data.get(i);
                    outputStream.write(_data);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 蓝牙打印机收银对账
     */
    public void PrintBluetToothCashCheck(String storename, String userid,String cashierchecktime, String firsttime, String lasttime, int cash_number, double cash_amount, int bank_number, double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number, double zhifubao_amount, int valuecard_number, double valuecard_amount, int other_number, double other_amount, int returnmoney_number, double returnmoney_amount, int order_number, double order_amount, int reject_number, double reject_amount, double recharge_total_amount, double recharge_cash_amount, double recharge_bank_amount, double recharge_weixin_amount, double recharge_zhifubao_amount, double recharge_other_amount){
        // Same connect-then-write path as PrintData, with the page built by getBlueToothmsg from
        // the per-payment counts and amounts.
        if (isConnection && outputStream != null) {
            System.out.println("开始打印！");
            try {
                List<byte[]> data = getBlueToothmsg(storename, userid,cashierchecktime,  firsttime,  lasttime,  cash_number,  cash_amount,  bank_number,  bank_amount,  weixin_number,  weixin_amount,  zhifubao_number,  zhifubao_amount, valuecard_number,  valuecard_amount,  other_number,  other_amount,  returnmoney_number,  returnmoney_amount,  order_number, order_amount,  reject_number,  reject_amount, recharge_total_amount, recharge_cash_amount, recharge_bank_amount, recharge_weixin_amount, recharge_zhifubao_amount, recharge_other_amount);
                for (int i = 0; i < data.size(); i++) {
                    byte[] _data = data.get(i);
                    outputStream.write(_data);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            connect();
            try {
                List<byte[]> data = getBlueToothmsg(storename, userid,cashierchecktime,  firsttime,  lasttime,  cash_number,  cash_amount,  bank_number,  bank_amount,  weixin_number,  weixin_amount,  zhifubao_number,  zhifubao_amount, valuecard_number,  valuecard_amount,  other_number,  other_amount,  returnmoney_number,  returnmoney_amount,  order_number, order_amount,  reject_number,  reject_amount, recharge_total_amount, recharge_cash_amount, recharge_bank_amount, recharge_weixin_amount, recharge_zhifubao_amount, recharge_other_amount);
                for (int i = 0; i < data.size(); i++) {
                    byte[] _data = data.get(i);
                    outputStream.write(_data);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 蓝牙小票
     */
    public static List<byte[]>  getPrintPage(String billno, String billMoney, String getMoney, String returnMoney, String membername, String membercode, String memberpoints, String nowmoney, String[] attachs, ArrayList<BillOrder> orders, ArrayList<PaymentDetail> details, List<SellLogRela> sellLogRelas, int payType){
        //接串
        List<byte[]> list=new ArrayList<>();
        // Builds the receipt as one GB2312 byte array per line, in the order the printer receives
        // them. Any exception, such as a null goods entry in orders, ends the build early. The
        // lines added so far are still returned, so a partial receipt is printed.
        try {
            String storename = "";
            // The heading is the sale settings title when settings exist and the title passes
            // StringUtils.isNotBlank; otherwise it is the store name from the application
            // instance.
            if (LakalaApplication.saleSet != null&&(StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle()))) {
                storename = LakalaApplication.saleSet.getNotetitle();
            } else {
                storename = LakalaApplication.getInstance().getStoreName();
            }
            // Fixed leading spaces, not a computed centre; the dashed rules below are 32
            // characters wide.
            list.add( ("              "+storename+"\n").getBytes("gb2312"));
            list.add( ("--------------------------------\n").getBytes("gb2312"));
            // The time printed is when this page is built, not when the sale was made, in the
            // device locale's format.
            Date d = new Date();
            String date = d.toLocaleString();
            list.add( (date+"\n").getBytes("gb2312"));
            list.add( ("NO:"+billno+"\n").getBytes("gb2312"));
            list.add( ("收银员"+LakalaApplication.getInstance().getLastLoginCode()+"\n").getBytes("gb2312"));
            list.add( ("--------------------------------\n").getBytes("gb2312"));
            // Header and item columns are separated by fixed runs of spaces, so values longer or
            // shorter than the header words shift the columns.
            list.add( ("名称     数量     价格     小计\n").getBytes("gb2312"));
            list.add( ("\n").getBytes("gb2312"));
            if (orders != null) {
                for (int i = 0; i < orders.size(); i++) {
                    BillOrder bo = orders.get(i);
                    // Items are numbered from 1, e.g. the first order prints as 1.name. Each item
                    // takes a name line, then a line of quantity, unit sell price and line total.
                    list.add( ((i+1) + "." + bo.goods.name+"\n").getBytes("gb2312"));
                    list.add( ( "   " + bo.num + "         " + bo.goods.sellprice + "        " + bo.totalprice+"\n").getBytes("gb2312"));
                }
            }
            list.add( "--------------------------------\n".getBytes("gb2312"));
            if (orders != null) {
                // Skipped when orders is null, like the item lines above; an empty list prints no
                // items but still prints this line.
                list.add( ("总数量:" + OrderNumUtils.getAllNum(orders)+"\n").getBytes("gb2312"));
            }

            // Only payType 1, 3, 4 and 10 print a payment-method line, each with its own label.
            // Any other value, e.g. 2, prints none, and the totals follow directly.
            if(payType==1){
                list.add( ("付款方式:"+"现金\n").getBytes("gb2312"));
            }else if(payType==3){
                list.add( ("付款方式:"+"支付宝\n").getBytes("gb2312"));
            }else if(payType==4){
                list.add( ("付款方式:"+"微信\n").getBytes("gb2312"));
            }else if(payType==10){
                list.add( ("付款方式:"+"储值卡\n").getBytes("gb2312"));
            }
            // The amount strings are printed as passed, without formatting; a null argument prints
            // the text null.
            list.add( ("总金额:" + billMoney+"\n").getBytes("gb2312"));
            list.add( ("收 款:" + getMoney+"\n").getBytes("gb2312"));
            list.add( ("找零:" + returnMoney+"\n").getBytes("gb2312"));
            // The member block depends on membercode alone; a null membername, points or balance
            // still prints, as the text null.
            if (membercode != null) {
                list.add( ("会员名:" + membername+"\n").getBytes("gb2312"));
                list.add( ("会员号:" + membercode+"\n").getBytes("gb2312"));
                list.add( ("积分:" + memberpoints+"\n").getBytes("gb2312"));
                list.add( ("会员余额:" + nowmoney+"\n").getBytes("gb2312"));
            }
            list.add( "--------------------------------\n".getBytes("gb2312"));
            // The outer test only asks whether any of the eight footer fields is non-null. Each
            // line is then added on its own test, so footers print in order 1 to 8, and failing
            // ones are skipped without leaving a gap.
            if (LakalaApplication.saleSet != null && (LakalaApplication.saleSet.getNoteend1() != null || LakalaApplication.saleSet.getNoteend2() != null || LakalaApplication.saleSet.getNoteend3() != null
                    || LakalaApplication.saleSet.getNoteend4() != null || LakalaApplication.saleSet.getNoteend5() != null || LakalaApplication.saleSet.getNoteend6() != null
                    || LakalaApplication.saleSet.getNoteend7() != null || LakalaApplication.saleSet.getNoteend8() != null)) {
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())) {
                    list.add(  (LakalaApplication.saleSet.getNoteend1()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())) {
                    list.add(  (LakalaApplication.saleSet.getNoteend2()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())) {
                    list.add(  (LakalaApplication.saleSet.getNoteend3()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())) {
                    list.add(  (LakalaApplication.saleSet.getNoteend4()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())) {
                    list.add(  (LakalaApplication.saleSet.getNoteend5()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())) {
                    list.add(  (LakalaApplication.saleSet.getNoteend6()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())) {
                    list.add( (LakalaApplication.saleSet.getNoteend7()+"\n").getBytes("gb2312"));
                }
                if (StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())) {
                    list.add( (LakalaApplication.saleSet.getNoteend8()+"\n").getBytes("gb2312"));
                }
            }
            // This line has no newline of its own: the first of the three line feeds ends it, and
            // the other two advance the paper.
            list.add(  ("             谢谢惠顾").getBytes("gb2312"));
            list.add( "\n\n\n".getBytes("gb2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 蓝牙收银对账
     */
    public static List<byte[]>  getBlueToothmsg(String storename, String userid,String cashierchecktime, String firsttime, String lasttime, int cash_number, double cash_amount, int bank_number, double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number, double zhifubao_amount, int valuecard_number, double valuecard_amount, int other_number, double other_amount, int returnmoney_number, double returnmoney_amount, int order_number, double order_amount, int reject_number, double reject_amount, double recharge_total_amount, double recharge_cash_amount, double recharge_bank_amount, double recharge_weixin_amount, double recharge_zhifubao_amount, double recharge_other_amount){
        //拼接串
        List<byte[]> list=new ArrayList<>();
        // Builds the cashier reconciliation page the same way, one GB2312 line per array. Amounts
        // are doubles joined by string concatenation, so they print in Java's default form: 12.5
        // prints as 12.5, not 12.50, and 12345678.0 prints as 1.2345678E7.
        try {
            list.add( "              收银对账\n".getBytes("gb2312"));
            list.add( "--------------------------------\n".getBytes("gb2312"));
            list.add( ("营业门店:"+storename+"\n").getBytes("gb2312"));
            list.add( ("收银员:"+userid+"\n").getBytes("gb2312"));
            list.add( ("对账日期:"+cashierchecktime+"\n").getBytes("gb2312"));
            list.add( ("首笔时间:"+firsttime+"\n").getBytes("gb2312"));
            list.add( ("末笔时间:"+lasttime+"\n").getBytes("gb2312"));
            list.add( "--------------------------------\n".getBytes("gb2312"));
            list.add( "现金:\n".getBytes("gb2312"));
            // Each payment kind takes two lines: its label, then its count and amount.
            list.add( ("笔数:"+cash_number+"       金额"+cash_amount+"\n").getBytes("gb2312"));
            list.add( "银行卡:\n".getBytes("gb2312"));
            list.add( ("笔数:"+bank_number+"       金额"+bank_amount+"\n").getBytes("gb2312"));
            list.add( "微信:\n".getBytes("gb2312"));
            list.add( ("笔数:"+weixin_number+"       金额"+weixin_amount+"\n").getBytes("gb2312"));
            list.add( "支付宝:\n".getBytes("gb2312"));
            list.add( ("笔数:"+zhifubao_number+"       金额"+zhifubao_amount+"\n").getBytes("gb2312"));
            list.add( "储值卡:\n".getBytes("gb2312"));
            list.add( ("笔数:"+valuecard_number+"       金额"+valuecard_amount+"\n").getBytes("gb2312"));
            list.add( "其他支付:\n".getBytes("gb2312"));
            list.add( ("笔数:"+other_number+"       金额"+other_amount+"\n").getBytes("gb2312"));
            list.add( "支出找零:\n".getBytes("gb2312"));
            list.add( ("笔数:"+returnmoney_number+"       金额"+returnmoney_amount+"\n").getBytes("gb2312"));
            list.add( "订单总计:\n".getBytes("gb2312"));
            list.add( ("笔数:"+order_number+"       金额"+order_amount+"\n").getBytes("gb2312"));
            // The branch depends only on reject_number; when it is 0 the two fixed lines print and
            // reject_amount is not shown.
            if(reject_number==0){
                list.add( "退款笔数:无退款订单！\n".getBytes("gb2312"));
                list.add( "退款金额：退款金额为0.00！\n".getBytes("gb2312"));
            }else{
                list.add( ("退款笔数:"+reject_number+"\n").getBytes("gb2312"));
                list.add( ("退款金额:"+reject_amount+"\n").getBytes("gb2312"));
            }

            list.add( "--------------------------------\n".getBytes("gb2312"));
            // Any non-zero total, including a negative one, prints the recharge breakdown; exactly
            // 0.0 prints the no-record line instead.
            if (recharge_total_amount!=0){
                try {
                    list.add(("充值总金额:" + recharge_total_amount+"\n\n").getBytes("gb2312"));
                    list.add(("现金充值:" +recharge_cash_amount+"\n").getBytes("gb2312"));
                    list.add(("银行卡充值:" + recharge_bank_amount+"\n").getBytes("gb2312"));
                    // Recharge lines print zhifubao before weixin, the reverse of the parameter
                    // order, so moving a line here changes only the printed order.
                    list.add(("支付宝充值:" +recharge_zhifubao_amount+"\n").getBytes("gb2312"));
                    list.add(("微信充值:" + recharge_weixin_amount+"\n").getBytes("gb2312"));
                    list.add(("其他充值:" + recharge_other_amount+"\n\n\n").getBytes("gb2312"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try{
                    list.add(("无相应得充值记录！\n\n\n").getBytes("gb2312"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
