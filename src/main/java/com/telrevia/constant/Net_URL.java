/*
 * Builds the server endpoint addresses by appending fixed paths to one base address, and keeps a
 * separate host for a second API. Every value is a static final String made only from constants,
 * so Java inlines it into any class that reads it. A change to BaseURL or to a path therefore
 * reaches other classes only after they are recompiled too.
 */
package com.telrevia.constant;

public class Net_URL {
	/**
	 * 最新正式服务地址
	 */
	public static final String BaseURL="http://pos-cloud.example/posService";//服务器地址

	public static final String VersionURL=BaseURL+"/version/queryversion.do";//检测版本更新
	public static final String LoginURL=BaseURL+"/pos/login/tologin.do";
	
	public static final String DealURL=BaseURL+"/selllog/queryByNoteV2.do";//返回单号查询数据 
	public static final String UploadPayment=BaseURL+"/selllog/batchadd.do";//上传销售单
	public static final String MemberInfoURL=BaseURL+"/memberinfo/query.do";
	public static final String GetMemberSend=BaseURL+"/memberinfo//queryRecharge.do";
	
	public static final String SynUserInfo=BaseURL+"/user/getuserinfo.do";//同步所有用户信息
	public static final String SynGoods=BaseURL+"/product/info/listAll.do";//同步所有商品资料
	public static final String SynCategoryURL=BaseURL+"/product/type/list.do";//同步商品分类资料
	public static final String StockURL=BaseURL+"/productstock/query.do";	//库存数据

	public static final String UploadAddGoods=BaseURL+"/bhd/add.do";//上传补货单
	public static final String QueryAddGoodsRecords=BaseURL+"/bhd/list.do";//补货单记录
	public static final String AddGoodsDetails=BaseURL+"/bhd/listmx.do";//补货单明细

	public static final String EmployeeQuery=BaseURL+"/employee/query.do";//员工信息查询
	public static final String SynPromotionPlan=BaseURL+"/promotionplan/query.do";// 促销信息数据
	 public static final String uploadReturnPayment=BaseURL+"/selllog/returnGoods.do";//退货
	

	public static final String CrashLog=BaseURL+"/app/crash/upload.do";
	/**
	 * MemberPay, MemberRecharge, MemberLostURL, MemberNotLostURL and MemberReappCard all resolve
	 * to the same string; editing one literal does not change the others.
	 */
	public static final String MemberPay=BaseURL+"/memberinfo/ywmx.do";//会员缴费
	public static final String MemberRecharge=BaseURL+"/memberinfo/ywmx.do";//会员充值
	public static final String MemberRechargeRecord=BaseURL+"/memberinfo/queryAdd.do";//会员充值记录
	public static final String MemberOrderQuery=BaseURL+"/memberinfo/ywQuery.do";//会员订单查询
	public static final String MemberOrderReturn=BaseURL+"/memberinfo/ywDel.do";//会员订单退货
	public static final String MemberLostURL=BaseURL+"/memberinfo/ywmx.do";//会员挂失
	public static final String MemberNotLostURL=BaseURL+"/memberinfo/ywmx.do";//会员解除挂失
	public static final String MemberReappCard=BaseURL+"/memberinfo/ywmx.do"; //会员补办

	/**
	 * Not derived from BaseURL; it names a different HTTPS host.
	 */
	public static final String API_DOMAIN="https://api.shouqianba.com";

}
