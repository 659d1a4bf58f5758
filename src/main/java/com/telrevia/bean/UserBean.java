/*
 * Login user data; userid and UserID are separate fields that differ only in case.
 */
package com.telrevia.bean;

/**
 * 登录用户(userinfo表)
 */
public class UserBean {
	public int id;
	public String storeid;
	public String userid;
	public String UserID;// 账号
	public String UserName;// 用户码
	public String UserPassword;
}
