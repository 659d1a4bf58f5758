/*
 * Holds a bill as public fields with accessors: its number, branch, sale amount and member
 * details. The selection flag isSelect has no accessor and is reached only through the public
 * field.
 */
package com.telrevia.bean;

import java.io.Serializable;

public class HangBill implements Serializable {

       public int id;
       public String billno;
       public int branchid;
       public double salemoney;
       public String membercode;
       public String membername;
       /**
        * storeid is a String here, while Goods and RefundPayBean hold it as an int, so values
        * passed between them need conversion.
        */
       public String storeid;
       /**
        * memberid is an int and membercode is a String, whereas Member_order holds membercode as
        * an int.
        */
       public int memberid;
    public boolean isSelect;
       public int getMemberid() {
           return memberid;
       }

       public void setMemberid(int memberid) {
           this.memberid = memberid;
       }

       public String getMembername() {
           return membername;
       }

       public void setMembername(String membername) {
           this.membername = membername;
       }

       public String getStoreid() {
           return storeid;
       }

       public void setStoreid(String storeid) {
           this.storeid = storeid;
       }

       public String getBillno() {
           return billno;
       }

       public void setBillno(String billno) {
           this.billno = billno;
       }

       public int getBranchid() {
           return branchid;
       }

       public void setBranchid(int branchid) {
           this.branchid = branchid;
       }

       public double getSalemoney() {
           return salemoney;
       }

       public void setSalemoney(double salemoney) {
           this.salemoney = salemoney;
       }

       public String getMembercode() {
           return membercode;
       }

       public void setMembercode(String membercode) {
           this.membercode = membercode;
       }



}
