/*
 * Carries an amount and an int payment-method code as public fields with accessors, and neither
 * value is validated or limited to a range here.
 */
package com.telrevia.bean;

public class AddmoneyBean {

    public double addmoney;
    public int paymethod;

    public double getAddmoney() {
        return addmoney;
    }

    public void setAddmoney(double addmoney) {
        this.addmoney = addmoney;
    }

    public int getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(int paymethod) {
        this.paymethod = paymethod;
    }
}
