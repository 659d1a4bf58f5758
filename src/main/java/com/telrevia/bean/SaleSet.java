/*
 * Holds one store's sales and receipt settings as a serializable bean: the store and operator ids,
 * option switches kept as strings, a price threshold, a rounding-mode code, the receipt heading,
 * eight footer lines and timestamps. Every field is public and also has a plain getter and setter,
 * so both routes read and write the same value with no checks. The Bluetooth print service reads a
 * shared instance from the application class. There the heading replaces the store name on
 * receipts, and the footer lines print in order 1 to 8.
 */
package com.telrevia.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleSet implements Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized before the change fail to
     * deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 1392978194119048355L;
    /**
     * Primitive int, so it reads 0 when never set, whereas the object-typed fields below read
     * null.
     */
    public  int storeid;      //门店

    public  int userid; //操作员id

    /**
     * The option switches here and below are strings rather than booleans; this class neither
     * restricts nor interprets their values.
     */
    public  String needelescal; //启用电子秤促销值

    public  String needbarcode;                            //需要条码

    public  String needcode;   //添加商品需要输入编码

     public  String changeprice;  //允许改变价格

    /**
     * BigDecimal keeps the price exact; it is null until set, so a comparison such as compareTo
     * must check for null first.
     */
    public    BigDecimal maxprice;  //价格高于此值单品拆单

     /**
      * Boxed Integer: null means no method was set, which differs from any numeric code.
      */
     public  Integer mantissamethod;  //尾数处理方式

     public  String needshopname;  //是否需要显示商品名称

     public  String printtotalprefe;  //是否需要显示打印实洋优惠

     /**
      * When this passes StringUtils.isNotBlank, the Bluetooth receipt prints it as the heading
      * instead of the application's store name.
      */
     public  String notetitle;     //小票标题

     public  String noteshop;

    public  String noteend1;     //小票尾注1

     public  String noteend2;     //小票尾注2

    public  String  noteend3;     //小票尾注3

     public  String  noteend4;     //小票尾注4

    public  String noteend5;     //小票尾注5

     public  String noteend6;     //小票尾注6

     public  String noteend7;     //小票尾注7

    public  String noteend8;     //小票尾注8
    
     /**
      * Both timestamps are plain strings; no format is parsed or checked here.
      */
     public  String  createtime;     //创建时间

     public  String updatetime;     //更新时间

     public  String internalid;     //内部id

    public int getUserid() {
        return userid;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getNeedelescal() {
        return needelescal;
    }

    public void setNeedelescal(String needelescal) {
        this.needelescal = needelescal;
    }

    public String getNeedbarcode() {
        return needbarcode;
    }

    public void setNeedbarcode(String needbarcode) {
        this.needbarcode = needbarcode;
    }

    public String getNeedcode() {
        return needcode;
    }

    public void setNeedcode(String needcode) {
        this.needcode = needcode;
    }

    public String getChangeprice() {
        return changeprice;
    }

    public void setChangeprice(String changeprice) {
        this.changeprice = changeprice;
    }

    public BigDecimal getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(BigDecimal maxprice) {
        this.maxprice = maxprice;
    }

    public Integer getMantissamethod() {
        return mantissamethod;
    }

    public void setMantissamethod(Integer mantissamethod) {
        this.mantissamethod = mantissamethod;
    }

    public String getNeedshopname() {
        return needshopname;
    }

    public void setNeedshopname(String needshopname) {
        this.needshopname = needshopname;
    }

    public String getPrinttotalprefe() {
        return printtotalprefe;
    }

    public void setPrinttotalprefe(String printtotalprefe) {
        this.printtotalprefe = printtotalprefe;
    }

    public String getNotetitle() {
        return notetitle;
    }

    public void setNotetitle(String notetitle) {
        this.notetitle = notetitle;
    }

    public String getNoteshop() {
        return noteshop;
    }

    public void setNoteshop(String noteshop) {
        this.noteshop = noteshop;
    }

    public String getNoteend1() {
        return noteend1;
    }

    public void setNoteend1(String noteend1) {
        this.noteend1 = noteend1;
    }

    public String getNoteend2() {
        return noteend2;
    }

    public void setNoteend2(String noteend2) {
        this.noteend2 = noteend2;
    }

    public String getNoteend3() {
        return noteend3;
    }

    public void setNoteend3(String noteend3) {
        this.noteend3 = noteend3;
    }

    public String getNoteend4() {
        return noteend4;
    }

    public void setNoteend4(String noteend4) {
        this.noteend4 = noteend4;
    }

    public String getNoteend5() {
        return noteend5;
    }

    public void setNoteend5(String noteend5) {
        this.noteend5 = noteend5;
    }

    public String getNoteend6() {
        return noteend6;
    }

    public void setNoteend6(String noteend6) {
        this.noteend6 = noteend6;
    }

    public String getNoteend7() {
        return noteend7;
    }

    public void setNoteend7(String noteend7) {
        this.noteend7 = noteend7;
    }

    public String getNoteend8() {
        return noteend8;
    }

    public void setNoteend8(String noteend8) {
        this.noteend8 = noteend8;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getInternalid() {
        return internalid;
    }

    public void setInternalid(String internalid) {
        this.internalid = internalid;
    }
}
