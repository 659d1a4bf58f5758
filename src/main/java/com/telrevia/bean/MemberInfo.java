/*
 * Member data holder; being Serializable, it can be passed between screens as an Intent extra.
 */
package com.telrevia.bean;

import java.io.Serializable;

/**
 * 会员信息
 */
public class MemberInfo implements Serializable {
	public int id;
	public String code;
	public String name;
	public String mobile;
	public String pwd;
	public int level;// 会员等级
	public String prefetype;// 会员特权: 1 无 2 会员价 3 折扣 4 会员价2
	/**
	 * Text, so a caller must parse it before computing a price.
	 */
	public String percent;// 折扣(百分比)
	public int totalpoint;// 积分
	public float nowmoney;// 余额
	public int storeid;
	public int userid;
	public String billno;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPwd() {
		return pwd;
	}

	public int getLevel() {
		return level;
	}

	public String getPrefetype() {
		return prefetype;
	}

	public String getPercent() {
		return percent;
	}

	public int getTotalpoint() {
		return totalpoint;
	}

	public float getNowmoney() {
		return nowmoney;
	}

	public int getStoreid() {
		return storeid;
	}

	public int getUserid() {
		return userid;
	}

	public String getBillno() {
		return billno;
	}
}
