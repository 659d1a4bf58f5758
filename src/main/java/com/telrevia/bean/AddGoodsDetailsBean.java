/*
 * Holds one product line as public fields with a getter and setter for each. Nothing here computes
 * or checks a value, so every field, including the confirm* totals, reads exactly what the last
 * caller stored. Because the fields are public, direct assignment and the setters write the same
 * storage.
 */
package com.telrevia.bean;

public class AddGoodsDetailsBean {

    public double appmoney;
    public String productname;
    public int id;
    public int bhdid;
    public int productid;
    /**
     * Quantities such as sl, confirmsl and dbsl are doubles, so fractional amounts are allowed,
     * and nothing keeps them non-negative.
     */
    public double sl;
    public double price;
    public double confirmsl;
    public double confirmprice;
    /**
     * This value is not derived from confirmsl times confirmprice here, so a caller that changes
     * either must also set it.
     */
    public double confirmMoney;
    public double dbsl;
    /**
     * The time is kept as raw text, and this class parses or enforces no format.
     */
    public String createtime;

    public double getAppmoney() {
        return appmoney;
    }

    public void setAppmoney(double appmoney) {
        this.appmoney = appmoney;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBhdid() {
        return bhdid;
    }

    public void setBhdid(int bhdid) {
        this.bhdid = bhdid;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public double getSl() {
        return sl;
    }

    public void setSl(double sl) {
        this.sl = sl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getConfirmsl() {
        return confirmsl;
    }

    public void setConfirmsl(double confirmsl) {
        this.confirmsl = confirmsl;
    }

    public double getConfirmprice() {
        return confirmprice;
    }

    public void setConfirmprice(double confirmprice) {
        this.confirmprice = confirmprice;
    }

    public double getConfirmMoney() {
        return confirmMoney;
    }

    public void setConfirmMoney(double confirmMoney) {
        this.confirmMoney = confirmMoney;
    }

    public double getDbsl() {
        return dbsl;
    }

    public void setDbsl(double dbsl) {
        this.dbsl = dbsl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
