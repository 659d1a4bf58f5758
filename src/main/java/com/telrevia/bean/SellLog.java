/*
 * A sale from the server's transaction query, holding its payment lines in paydetail and its goods
 * lines in relaListv2; total is BigDecimal.
 */
package com.telrevia.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器上的销售流水(交易查询)
 */
public class SellLog {
	public int id;
	public String note;// 单号
	public BigDecimal total;
	public String createtime;
	public int memberid;
	public String membercode;
	public int employee;
	public String employeecode;
	/**
	 * Declared as ArrayList rather than List, so the getter returns the concrete type.
	 */
	public ArrayList<RefundPayBean> paydetail;// 支付明细
	public List<SellLogRela> relaListv2;// 商品明细
	/**
	 * Read and written directly, as it has no accessor.
	 */
	public boolean select;

	public int getId() {
		return id;
	}

	public String getNote() {
		return note;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getMemberid() {
		return memberid;
	}

	public String getMembercode() {
		return membercode;
	}

	public int getEmployee() {
		return employee;
	}

	public String getEmployeecode() {
		return employeecode;
	}

	public ArrayList<RefundPayBean> getPaydetail() {
		return paydetail;
	}

	public List<SellLogRela> getRelaListv2() {
		return relaListv2;
	}
}
