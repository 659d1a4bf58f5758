/*
 * Three setup steps an implementing screen provides: parameters, views, data.
 */
package com.telrevia.base;

public interface BaseInit {
	public void initParams();
	public void initView();
	public void initData();
}
