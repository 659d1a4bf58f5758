/*
 * Holds one member money record as public fields with accessors. Amounts are float, so they carry
 * less precision than the double amounts in the other beans, and a value copied from a double
 * field is narrowed. Identifiers mix types: membercode, memberid and userid are ints, while
 * billno, internalid and operatorcode are Strings.
 */
package com.telrevia.bean;

public class Member_order
{
	public int id;
	public String billno;
	public int membercode;
	/**
	 * nowmoney, ywmoney and realmoney are stored independently, and nothing here relates one to
	 * another.
	 */
	public float nowmoney;
	public String memo;
	/**
	 * The field and its accessors are spelled stroeid, so code that expects storeid, as in the
	 * other beans, must use stroeid here.
	 */
	public int stroeid;
	public float ywmoney ;
	public float realmoney;
	/**
	 * delstatus is a String, not a boolean, and no values for it are defined here.
	 */
	public String delstatus;
	public int memberid;
	public int userid;
	public String operatorcode;
	public String createtime;
	public int paymethod;
	public String internalid;
	public String type;
	/**
	 * The field is named select, with accessors isSelect and setSelect, whereas HangBill and
	 * BillOrder name the field isSelect.
	 */
	public boolean select;

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
	public String getBillno() {
		return billno;
	}
	public void setBillno(String billno) {
		this.billno = billno;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getDelstatus() {
		return delstatus;
	}
	public void setDelstatus(String delstatus) {
		this.delstatus = delstatus;
	}
	public String getInternalid() {
		return internalid;
	}
	public void setInternalid(String internalid) {
		this.internalid = internalid;
	}
	public String getOperatorcode() {
		return operatorcode;
	}
	public void setOperatorcode(String operatorcode) {
		this.operatorcode = operatorcode;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMembercode() {
		return membercode;
	}
	public void setMembercode(int membercode) {
		this.membercode = membercode;
	}
	public int getMemberid() {
		return memberid;
	}
	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getPaymethod() {
		return paymethod;
	}
	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}
	public int getStroeid() {
		return stroeid;
	}
	public void setStroeid(int stroeid) {
		this.stroeid = stroeid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public float getNowmoney() {
		return nowmoney;
	}
	public void setNowmoney(float nowmoney) {
		this.nowmoney = nowmoney;
	}
	public float getRealmoney() {
		return realmoney;
	}
	public void setRealmoney(float realmoney) {
		this.realmoney = realmoney;
	}
	public float getYwmoney() {
		return ywmoney;
	}
	public void setYwmoney(float ywmoney) {
		this.ywmoney = ywmoney;
	}
}
