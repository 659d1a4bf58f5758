/*
 * Two int constants, 1 and 2, name checkout kinds, and the class holds no state.
 */
package com.telrevia.bean;

public class ByPayMethod {
	public static final int REJECT = 2;//退货
	public static final int Cash = 1;//散客结账
}
