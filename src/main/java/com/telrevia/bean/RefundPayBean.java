/*
 * Carries one refund record through private fields that only its getters and setters reach. It
 * keeps total, finaltotal and rate as separate values, and nothing here computes one from the
 * others.
 */
package com.telrevia.bean;

public class RefundPayBean {
    /**
     * createtime is plain text, and no date format is parsed or checked here.
     */
    private String createtime;
    private double finaltotal;
    private String internalid;
    private int paymethod;
    private double rate;
    /**
     * selllogid and sellloginternalid are stored independently, so nothing keeps them pointing at
     * the same sell record.
     */
    private int selllogid;
    private String sellloginternalid;
    private int storeid;
    private double total;
    /**
     * The three wx* fields are plain Strings with no format check.
     */
    private String wxClientSn;
    private String wxTrade;
    private String wxRefund;

    /**
     * Leaves numbers at 0 and strings null until the setters run.
     */
    public RefundPayBean() {
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public double getFinaltotal() {
        return finaltotal;
    }

    public void setFinaltotal(double finaltotal) {
        this.finaltotal = finaltotal;
    }

    public String getInternalid() {
        return internalid;
    }

    public void setInternalid(String internalid) {
        this.internalid = internalid;
    }

    public int getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(int paymethod) {
        this.paymethod = paymethod;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getSelllogid() {
        return selllogid;
    }

    public void setSelllogid(int selllogid) {
        this.selllogid = selllogid;
    }

    public String getSellloginternalid() {
        return sellloginternalid;
    }

    public void setSellloginternalid(String sellloginternalid) {
        this.sellloginternalid = sellloginternalid;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getWxClientSn() {
        return wxClientSn;
    }

    public void setWxClientSn(String wxClientSn) {
        this.wxClientSn = wxClientSn;
    }

    public String getWxTrade() {
        return wxTrade;
    }

    public void setWxTrade(String wxTrade) {
        this.wxTrade = wxTrade;
    }

    public String getWxRefund() {
        return wxRefund;
    }

    public void setWxRefund(String wxRefund) {
        this.wxRefund = wxRefund;
    }
}
