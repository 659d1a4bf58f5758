/*
 * Synchronises a store's data with the server as a Runnable whose flag bits choose a download
 * pass, an upload pass, or both in that order. The download pass fetches categories and goods page
 * by page into local databases. It also stores user info in shared preferences and system params,
 * and hands promotion plans to the application. Each stage and the end result are reported through
 * the optional callback. The upload pass sends stored payments in batches of 20 and marks the ids
 * the server confirms. Every request writes the shared type field, which isOK and isOk read to
 * judge the latest response.
 */
package com.telrevia.service;

import com.telrevia.constant.Net_URL;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrevia.application.LakalaApplication;
import com.telrevia.bean.Category;
import com.telrevia.bean.Goods;
import com.telrevia.bean.Payment;
import com.telrevia.bean.PromotionPlan;
import com.telrevia.bean.SysDataEnum;
import com.telrevia.bean.SystemParamsBean;
import com.telrevia.db.CategoryDB;
import com.telrevia.db.GoodsDB;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.PaymentDetailDB;
import com.telrevia.db.PaymentPayDB;
import com.telrevia.net.HttpPostClient;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.TLog;
import com.telrevia.view.ICallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SynService implements Runnable{
	public static final int DOWN = 1;
	public static final int UPLOAD = 0x10;
	/**
	 * ALL is 0x11, so both bit tests in run pass; DOWN alone or UPLOAD alone runs only that pass.
	 */
	public static final int ALL = UPLOAD|DOWN;
	Context ctx;
	/**
	 * Current 1-based page for synCategory and synGoods; download resets it to 1 before each paged
	 * loop and advances it after every non-empty page.
	 */
	int page = 1;
	/**
	 * Only a threshold in the goods loop: a page shorter than both 200 and pagesize ends paging.
	 */
	int oldpagesize = 200;
	/**
	 * Page size sent to the server for both categories and goods.
	 */
	int pagesize = 5000;
	/**
	 * type holds the status of the most recent response and is overwritten by every request
	 * method; "1" means success.
	 */
	String type,msg;
	CategoryDB categorydb = null;
	GoodsDB goodsDb = null;
	PaymentDB paymentDB = null;
	PaymentDetailDB paymentDetailDB = null;
	PaymentPayDB paymentPayDB = null;
	String storeid = null;
	/**
	 * Total goods reported in the attach count of a goods response; stays 0 if the server never
	 * sends one.
	 */
	int goodsCount = 0;
	public int flag;
	ICallback callback;
	/**
	 * Static, so it is shared by all instances: an id deleted once is skipped in later goods
	 * responses for as long as the class stays loaded.
	 */
	static HashMap<String,String> deleteMap = new HashMap<>();
	
	public SynService(Context ctx,String storeId,int flag,ICallback callback) {
		this.ctx = ctx;
		this.storeid = storeId;
		this.flag = flag;
		this.callback = callback;
		categorydb = new CategoryDB(ctx);
		goodsDb = new GoodsDB(ctx);
		paymentDB = new PaymentDB(ctx);
		paymentDetailDB = new PaymentDetailDB(ctx);
		paymentPayDB = new PaymentPayDB(ctx);
	}

	
	
	@Override
	public void run() {
		// Download runs before upload when both bits are set.
		if((this.flag&DOWN)==DOWN){
			download();
		}
		if((this.flag&UPLOAD)==UPLOAD){
			uploadSellLog();
		}
	}
	
	public void download(){
		boolean hasRemain = false;
		boolean downResult = false;
		// 下载商品类别
		this.page = 1;
		if (callback != null) {
			callback.onProcess(SysDataEnum.商品类别);
		}
		do {
			ArrayList<Category> categorys = synCategory();
			if (categorys != null && !categorys.isEmpty()) {
				this.page += 1;
				// Only a full page of exactly pagesize asks for another; e.g. 5000 rows fetch page
				// 2, 4999 rows stop.
				if (categorys.size() == this.pagesize) {
					hasRemain = true;
				} else {
					hasRemain = false;
				}
				// 第一页到达时清空旧类别，之后的页追加
				if (this.page == 2) {
					categorydb.deleteAllData();
				}
				categorydb.saveCategory(categorys);
				downResult = true;
			} else {
				hasRemain = false;
			}
		} while (hasRemain);
		// 下载用户信息
		if (callback != null) {
			callback.onProcess(SysDataEnum.用户信息);
		}
		synUserInfo();
		// 下载销售设置
		if (callback != null) {
			callback.onProcess(SysDataEnum.销售设置);
		}
		// 下载促销计划
		if (callback != null) {
			callback.onProcess(SysDataEnum.促销计划);
		}
		// Replaced even when the request fails, in which case the list is empty.
		LakalaApplication.setPromotionPlanList(synPromotionPlan());
		// 下载商品
		if (callback != null) {
			callback.onProcess(SysDataEnum.商品信息);
		}
		int countIndex = 0;
		this.page = 1;
		// dt is taken once, so every goods page is saved with the same stamp string that
		// deleteByDt later receives.
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
		do {
			// 请求失败时 synGoods 不更新 type
			type = null;
			ArrayList<Goods> goods = synGoods();
			if (goods != null && !goods.isEmpty()) {
				this.page += 1;
				// Paging continues unless the page is shorter than both sizes; with pagesize 5000,
				// a page of 350 requests the next page, a page of 150 stops.
				if (goods.size() < pagesize && goods.size() < oldpagesize) {
					hasRemain = false;
				} else {
					hasRemain = true;
				}
				goodsDb.saveGoods(goods, sdf.format(dt));
				downResult = true;
				countIndex += goods.size();
				// Stops once the running total reaches the server count; when no count arrived
				// goodsCount is 0, so the loop stops after the first non-empty page.
				if(countIndex>=goodsCount)break;
			} else {
				hasRemain = false;
			}
			if (callback != null) {
				callback.onProcess(SysDataEnum.商品信息, "进度:" + countIndex + "/"
						+ goodsCount);
			}
		} while (hasRemain);
		// 删除本次同步未更新的商品（仅在商品下载成功完成时）；商品下载失败则同步失败
		if (isOK()) {
			// isOK reads type from the last goods request, since type was reset to null before it
			// and is only set when a response arrives.
			goodsDb.deleteByDt(sdf.format(dt));
		} else {
			// This overrides a true set by the category loop, so onEnd reports failure when the
			// last goods request failed.
			downResult = false;
		}
		// onEnd is called whether or not any stage succeeded.
		if(callback!=null){
			callback.onEnd(downResult);
		}
	}

	/**
	 * Uses the application's store id and login user, not the storeid field. Each of storecode and
	 * usercode present in data is written to shared preferences and collected as a system param;
	 * UpdateSysParams is called even if neither is present.
	 */
	private void synUserInfo() {
		String storeid = LakalaApplication.getStoreid();
		String userid = LakalaApplication.getLoginUserId();
		JSONObject json = HttpPostClient.sendReqJson(Net_URL.SynUserInfo,new String[] {"userid","storeid"},userid,storeid);
		if (json != null) {
			type = json.getString("type");
			if (isOK()) {
				JSONObject data = json.getJSONObject("data");
				if (data != null) {
					ArrayList<SystemParamsBean> arrSysParms = new ArrayList<SystemParamsBean>();
					if (data.containsKey("storecode")) {
						SharedPreferencesUtil.putString("LOGIN_STORE_CODE", data.getString("storecode"));
						SystemParamsBean sy = new SystemParamsBean("0","LOGIN_STORE_CODE",data.getString("storecode"));
						arrSysParms.add(sy);
					}
					if (data.containsKey("usercode")) {
						SharedPreferencesUtil.putString("LOGIN_USER_NAME",data.getString("usercode"));
						SystemParamsBean sy = new SystemParamsBean("0","LOGIN_USER_NAME",data.getString("usercode"));
						arrSysParms.add(sy);
					}
					LakalaApplication.getSystemdb().UpdateSysParams(arrSysParms);
				}
			}
		}
	}
	
	public interface OverInter {
		public void overInter(Object... o);
	}

	/**
	 * Sends all payments for storeid in batches of 20 and then calls inter, also when there are no
	 * payments; the result of uploadPayment is not checked, so a failed batch does not stop the
	 * later ones.
	 */
	public void uploadSellLog(final OverInter inter) {
		ArrayList<Payment> payments = paymentDB
				.getAllPayment(storeid);
		int size = payments.size();
		// Ceiling of size/20: 45 payments give 3 batches, [0,20), [20,40) and [40,45); 0 payments
		// give none.
		int page = size / 20 + (size % 20 == 0 ? 0 : 1);
		for (int i = 0; i < page; i++) {
			int end = (i + 1) * 20;
			if (end > size)
				end = size;
			uploadPayment(payments.subList(i * 20, end));
		}
		inter.overInter();
	}
	
	/**
	 * Same batching as the callback version, without notifying anyone when done.
	 */
	public void uploadSellLog() {
		ArrayList<Payment> payments = paymentDB.getAllPayment(storeid);
		int size = payments.size();
		int page = size / 20 + (size % 20 == 0 ? 0 : 1);
		for (int i = 0; i < page; i++) {
			int end = (i + 1) * 20;
			if (end > size)
				end = size;
			uploadPayment(payments.subList(i * 20, end));
		}
	}
	
	/**
	 * Returns the rows of the current page, or an empty list when the request fails, the status is
	 * not "1" or data is missing.
	 */
	public ArrayList<Category> synCategory() {
		ArrayList<Category> categorys = new ArrayList<Category>();
		JSONObject json = HttpPostClient.sendReqJson(Net_URL.SynCategoryURL,
				new String[] { "storeid", "page", "pagesize" }, storeid,
				"" + page, "" + pagesize);
		if (json != null) {
			type = json.getString("type");
			if (isOK()) {
				JSONArray data = json.getJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						JSONObject json_i = data.getJSONObject(i);
						Category category = JSON.toJavaObject(json_i,
								Category.class);
						categorys.add(category);
					}
				}
			}
		}
		return categorys;
	}

	public ArrayList<Goods> synGoods() {
		ArrayList<Goods> goodsList = new ArrayList<>();
		// storeid is sent both as storeid and as parentstoreid.
		JSONObject json = HttpPostClient.sendReqJson(Net_URL.SynGoods, new String[] {"storeid","parentstoreid","page","pagesize"},storeid,storeid,""+page,""+pagesize);
		if (json != null) {
			type = json.getString("type");
			if (isOK()) {
				JSONArray data = json.getJSONArray("data");
				// The attach block is handled before the goods rows, so its count and deletions
				// apply even if data is absent.
				JSONObject attach = json.getJSONObject("attach");
				if(attach!=null){
				   JSONArray deletes = attach.getJSONArray("delete");
				   Integer count = attach.getInteger("count");
				   if(count!=null){
					   goodsCount = count;
				   }
				   if(deletes!=null){
					   List<String> ids = new ArrayList<String>();
					   for(int i=0;i<deletes.size();i++){
						   String id = deletes.getString(i);
						   if(!deleteMap.containsKey(id)){
							   ids.add(id);
							   deleteMap.put(id, null);
						   }
					   }
					   if(!ids.isEmpty()){
						   goodsDb.delete(ids);
					   }
				   }
				}
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						JSONObject json_i = data.getJSONObject(i);
						// A row that fails to map is logged and skipped, so the list can be
						// shorter than what the server sent, and that shorter size is what
						// download compares with the page sizes.
						try{
						  Goods goods = JSON.toJavaObject(json_i, Goods.class);
						  goodsList.add(goods);
						}catch(Exception e){
							TLog.i("jsonerror:"+json_i.toJSONString());
						}
						
					}
				}
			}
		}
		return goodsList;
	}

	private boolean isOK() {
		return "1".equals(type);
	}

	public ArrayList<PromotionPlan> synPromotionPlan() {
		ArrayList<PromotionPlan> promotionplans = new ArrayList<PromotionPlan>();
		JSONObject json = HttpPostClient.sendReqJson(Net_URL.SynPromotionPlan,new String[] {"storeid"}, storeid);
		if (json != null) {
			type = json.getString("type");
			if (isOK()) {
				JSONArray data = json.getJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						JSONObject json_i = data.getJSONObject(i);
						PromotionPlan promotionPlan = JSON.toJavaObject(
								json_i, PromotionPlan.class);
						promotionplans.add(promotionPlan);
					}
				}
			}
		}
		return promotionplans;
	}

	private boolean isOk() {
		return "1".equals(type);
	}

	/**
	 * Loads each payment's detail and pay rows from their databases by id before serialising the
	 * whole batch as selllogList with clienttype "2". Returns true whenever the status is "1",
	 * even if no ids come back; only ids listed in data reach updatePaymentState. On any other
	 * status the server msg is logged.
	 */
	public boolean uploadPayment(List<Payment> payments) {
		boolean flag = false;
		JSONObject json = null;
		for (Payment p : payments) {
			String paymentid = String.valueOf(p.id);
			p.relaList = paymentDetailDB
					.getAllPaymentDetail(paymentid);
			p.paydetail = paymentPayDB
					.getAllPayDetail(paymentid);
		}
		String url = Net_URL.UploadPayment;
		json = HttpPostClient.sendReqJson(url, new String[] { "storeid",
				"clienttype", "selllogList" }, storeid, "2",
				JSON.toJSONString(payments));
		if (json != null) {
			type = json.getString("type");
			msg = json.getString("msg");
			if (isOk()) {
				flag = true;
				JSONArray data = json.getJSONArray("data");
				if (data != null && !data.isEmpty()) {
					for (int i = 0; i < data.size(); i++) {
						String id = data.getString(i);
						paymentDB.updatePaymentState(id);
					}
				}
			} else {
				TLog.i(msg);
			}
		}
		return flag;
	}

	/**
	 * Works like uploadPayment for a single payment sent as selllog with the return order id; msg
	 * is not read, and a status other than "1" just returns false.
	 */
	public boolean uploadReturnPayment(Payment payment, int returnorderid) {
		boolean flag = false;
		JSONObject json = null;
		String paymentid = String.valueOf(payment.id);
		payment.relaList = paymentDetailDB
				.getAllPaymentDetail(paymentid);
		payment.paydetail = paymentPayDB
				.getAllPayDetail(paymentid);
		String url = Net_URL.uploadReturnPayment;
		json = HttpPostClient.sendReqJson(url, new String[] { "storeid",
				"returnorderid", "selllog" }, storeid,
				String.valueOf(returnorderid), JSON.toJSONString(payment));
		if (json != null) {
			type = json.getString("type");
			if (isOk()) {
				flag = true;
				JSONArray data = json.getJSONArray("data");
				if (data != null && !data.isEmpty()) {
					for (int i = 0; i < data.size(); i++) {
						String id = data.getString(i);
						paymentDB.updatePaymentState(id);
					}
				}
			}
		}
		return flag;
	}

}
