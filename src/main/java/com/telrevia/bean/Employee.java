/*
 * Salesperson data holder; being Serializable, it can travel as an Intent extra.
 */
package com.telrevia.bean;

import java.io.Serializable;

/**
 * 营业员
 */
public class Employee implements Serializable {
	public int id;
	public String code;
	public String name;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
