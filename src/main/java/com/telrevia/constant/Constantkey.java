/*
 * Declares string constants that the rest of the program can use as lookup keys, plus one display
 * symbol. Most values equal their field names, but SERIALPORT, BAUDRATE and NFC hold lowercase
 * strings that differ from their names, so code that reads or writes these should go through the
 * constants rather than retyping the field name as text.
 */
package com.telrevia.constant;

public class Constantkey {
	
	/**
	 * The string value, not the field name, is what any lookup matches; if a value changes,
	 * entries written under the old string will no longer be found with the new one.
	 */
	public static final String LAST_BILLMAXNO = "LAST_BILLMAXNO";
	public static final String LAST_LOCALBILLNO = "LAST_LOCALBILLNO";
	
	/**
	 * Unlike the surrounding keys, this holds a currency sign meant to be shown next to amounts,
	 * not a key name.
	 */
	public static final String RMB = "￥";
	public static final String LOGIN_USER_ID = "LOGIN_USER_ID";
	public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
	public static final String LOGIN_USER_PASSWORD = "LOGIN_USER_PASSWORD";
	public static final String LOGIN_USER_STOREID = "LOGIN_USER_STOREID";
	public static final String LOGIN_MOBILE = "LOGIN_MOBILE";
	public static final String LOGIN_STORE_CODE = "LOGIN_STORE_CODE";
	public static final String TERMINAL_KEY="TERMINAL_KEY";
	public static final String TERMINAL_SN="TERMINAL_SN";
	
	/**
	 * The LAST_LOGIN_ keys are a separate set from the LOGIN_ keys above, with distinct string
	 * values, so the two groups never collide.
	 */
	public static final String LAST_LOGIN_PARENT_STORE_ID = "LAST_LOGIN_PARENT_STORE_ID";
	public static final String LAST_LOGIN_CODE="LAST_LOGIN_CODE";
	public static final String LAST_CRASH_TIME="LAST_CRASH_TIME";
	public static final String LAST_LOGIN_USERID = "LAST_LOGIN_USERID";
	public static final String LAST_LOGIN_STOREID = "LAST_LOGIN_STOREID";
	public static final String LAST_LOGIN_STORE_NAME="LAST_LOGIN_STORE_NAME";
	public static final String BLUETOOTH_EQUIPMENT = "BLUETOOTH_EQUIPMENT";
	/**
	 * 保存支付的开关设置
	 */
	public final static String PAY_SET="PAY_SET";
	/**
	 * 保存支付方式的设置
	 */
	public final static String PAY_WAY="PAY_WAY";
	/**
	 * 乐刷账号
	 */
	public final static String LESHUAACCOUNT="LESHUAACCOUNT";
	/**
	 * 收银员权限
	 */
	public final static String CASHIER_AUTHORITY="CASHIER_AUTHORITY";
	/**
	 * 定时退出时间
	 */
	public final static String EXITTIME="EXITTIME";
	/**
	 * 后台到期时间
	 */
	public final static String EXPIRETIME="EXPIRETIME";
	/**
	 * 是否第一次安装程序
	 */
	public final static String ISFIRST="ISFIRST";
	/**
	 * 是否支持会员卡
	 */
	public static final String Member_Card_Using_ornot="Member_Card_Using_ornot";
	
	/**
	 * 判断使用以哪个接口来支付，在微信or支付宝支付界面返回值时用
	 */
	public final static String PAYINTERFLAG="PAYINTERFLAG";
	/**
	 * 判断蓝牙是否开启
	 */
	public final static String BLUETOOTH_OPEN_ORNOT="BLUETOOTH_OPEN_ORNOT";
	
	/**
	 * 是否支持连接串口打印机
	 */
	public final static String SERIALPORT = "serialport";
	/**
	 * 串口线的波特率设置
	 */
	public final static String BAUDRATE = "baudrate";
	/**
	 * 是否开启NFC
	 */
	public final static String NFC = "readnfc";
	
	/**
	 * 以何种价格售卖
	 */
	public final static String PRICETYPE = "PRICETYPE";
	
	/**
	 * 是否需要打印小票
	 */
	public final static String ISPRINTORNOT = "ISPRINTORNOT";
	
	/**
	 * 打印份数
	 */
	public final static String PRINTNUMBER = "PRINTNUMBER";
	/**
	 * 全额引导支付
	 */
	public static final String ISPAYALL = "ISPAYALL";
	/**
	 * 存放余额
	 */
	public static final String AUTOPAYMONEY="AUTOPAYMONEY";
	public static final String MACH_TYPE="MACH_TYPE";
	//允许店长打开钱箱
	public static final String IS_LIMIT_CASH="IS_LIMIT_CASH";
	//会员充值必须会员登陆才可以充值//
	public static final String VIP_RECHARGE="VIP_RECHARGE";
	//导购折扣
	public static final String MIN_DISCOUNT="MIN_DISCOUNT";
	//设备编码
	public static final String KEY_DEVICECODE="KEY_DEVICECODE";
	/**
	 * Each value from here to the end of the class repeats its field name exactly.
	 */
	public static final String KEY_WOSAI_VENDORSN="KEY_WOSAI_VENDORSN";
	public static final String KEY_WOSAI_VENDORKEY="KEY_WOSAI_VENDORKEY";
	public static final String KEY_WOSAI_VENDORCODE="KEY_WOSAI_VENDORCODE";
	/**
	 * 存放最后一次登录时间
	 */
	public static final String LASTLOGINTIME="LASTLOGINTIME";
	
}
