/*
 * Plain data holder; pId links to the parent category's id.
 */
package com.telrevia.bean;

/**
 * 商品类别
 */
public class Category {
	public int id;
	public int storeid;
	public String name;
	public String code;
	public int pId;// 上级类别id
	public int level;
}
