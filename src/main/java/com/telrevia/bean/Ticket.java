package com.telrevia.bean;

import java.io.Serializable;

/**
 * sourceTicket NULL 表用用户输入 (商品结算)                staffno="" 收银员
 * 非NULL时为正常提货                    staffno="customerserver" 处理收银员
 * showTicket NULL 表为特殊原因 (如修单 直接退货)    staffno="customerserver" 处理收银员
 * 真实凭条
 */

public class Ticket implements Serializable {
    //输入凭条 真实painno
    public String sourceTicket;
    //显示凭条 ticketno值
    public String showTicket;
}
