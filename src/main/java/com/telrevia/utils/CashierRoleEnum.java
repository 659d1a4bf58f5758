/*
 * Cashier permissions, each tied to a string code from "1" to "14" that is matched against the
 * stored authority list.
 */
package com.telrevia.utils;

public enum CashierRoleEnum {

    改价权限("1"), 单品折扣("2"),整单折扣("3"), 交易查询("4"),按单退货("5"),
    商品退货("6"),补打小票("7"),开钱箱("8"), 会员登记("9"), 收银对账("10"),
    库存查询("11"),系统设置("12"),赠送权限("13"),储卡充值("14");
    String value="";
    CashierRoleEnum(String value){
        this.value=value;
    }

    public String getValue() {
        return value;
    }
}
