/*
 * Six constants with Chinese names; ordinal() follows declaration order, 0 to 5.
 */
package com.telrevia.bean;

public enum SysDataEnum {
    商品类别, 商品信息, 促销计划, 销售设置, 用户信息, 上传流水;
}
