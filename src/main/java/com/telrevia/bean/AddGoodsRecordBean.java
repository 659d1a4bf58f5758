/*
 * Data holder for one stock-in record; status and appMoney stay text as received.
 */
package com.telrevia.bean;

/**
 * 进货单
 */
public class AddGoodsRecordBean {
	public int id;
	public String status;// 0 已录入 1 申请确认 其他 已确认
	public String appMoney;// 申请金额
	public String createtime;

	public int getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getAppMoney() {
		return appMoney;
	}

	public String getCreatetime() {
		return createtime;
	}
}
