/*
 * Application singleton that the rest of the app reaches through static accessors for sale
 * settings, store and login identity, promotion lookup, sync threads and bill numbers. onCreate
 * stores the instance, so getSystemdb and every method that reads the system database depend on it
 * having run first. Login and terminal values come from SharedPreferencesUtil, and store
 * parameters come from SystemDB. The saleSet field drives rounding in the three decimal helpers,
 * which read it on each call.
 */
package com.telrevia.application;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.telrevia.bean.CollectionUtils;
import com.telrevia.bean.PromotionPlan;
import com.telrevia.bean.PromotionProdRela;
import com.telrevia.bean.PromotionSort;
import com.telrevia.bean.SaleSet;
import com.telrevia.db.PaymentDB;
import com.telrevia.db.SystemDB;
import com.telrevia.service.SynService;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.MathUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.utils.StringUtils;
import com.telrevia.view.ICallback;
import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.printerhelper.utils.AidlUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LakalaApplication extends Application {
	public static SaleSet saleSet;
	public static HardwareOpt mHardwareOpt;
	static LakalaApplication instance;
	public static LakalaApplication getInstance() {
		return instance;
	}
	static String userid;
	private static List<PromotionPlan> promotionPlanList;
	/**
	 * Product id to promotions cache, filled lazily by getSortPromotionPlan and emptied whenever
	 * the plan list is replaced.
	 */
	static Map<Integer,PromotionSort> map = new HashMap<Integer, PromotionSort>();
	private boolean isAidl;

	public boolean isAidl(){
		return isAidl;
	}
	public void setAidl(boolean status){
		isAidl = status;
	}

	public static int getMachType(){
		return Integer.valueOf(SharedPreferencesUtil.getString("MACH_TYPE", "0"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		instance=this;
		isAidl = true;
		AidlUtil.getInstance().connectPrinterService(this);
		initCrash();
	}

	public static SystemDB getSystemdb() {
		return new SystemDB(instance);
	}
	/**
	 * 获取最低折扣参数
	 * @return
	 */
	public String getMinDiscount(){
		return getSystemdb().getSysParams_key("MIN_DISCOUNT");
	}


	public String getCashier() {
		return SharedPreferencesUtil.getString("LAST_LOGIN_USERID", "");
	}

	public void initCrash() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

	public static String getLoginUserId(){
		return SharedPreferencesUtil.getString("LAST_LOGIN_USERID", "");
	}

	public String getStoreName() {
		return getSystemdb().getSysParams_key("LAST_LOGIN_STORE_NAME");
	}


	public static String getStoreid() {
		String storeid = SharedPreferencesUtil.getString("LOGIN_USER_STOREID", "");
		// The preference value wins; the system database is consulted only when that value is
		// missing or blank.
		if (StringUtils.isBlank(storeid)) {
			storeid = getSystemdb().getSysParams_key("LOGIN_USER_STOREID");
		}
		return storeid;
	}

	/**
	 * 上传销售记录
	 */
	public void uploadSellRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				{					
					new SynService(LakalaApplication.this, getStoreid(), SynService.UPLOAD,null).uploadSellLog();
				}
			}
		}).start();
	}

	public void uploadSellRecord(final SynService.OverInter overInter) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				{					
					new SynService(LakalaApplication.this, getStoreid(), SynService.UPLOAD,null).uploadSellLog(overInter);
				}
			}
		}).start();
	}
	public void downloadRecord(ICallback callbackInter) {
		String curstore = getStoreid();
		new Thread(new SynService(this, curstore, SynService.ALL, callbackInter)).start();
	}

	public static void setPromotionPlanList(List<PromotionPlan> promotionPlanList) {
		LakalaApplication.promotionPlanList = promotionPlanList;
		// Clearing the cache forces getSortPromotionPlan to rebuild from the new list on its next
		// call.
		map.clear();
	}

	public static Map<Integer,PromotionSort> getSortPromotionPlan(){
		// Rebuilds only when the cache is empty; if no plan has product relations the map stays
		// empty and this check repeats on each call.
		if(map.isEmpty() && CollectionUtils.isNotEmpty(promotionPlanList)){
			for (PromotionPlan p : promotionPlanList) {
				if(CollectionUtils.isNotEmpty(p.getRelaList())){
					for (PromotionProdRela r : p.getRelaList()) {
						PromotionSort ps = map.get(r.getProductid());
						// The first plan for a product creates its PromotionSort; later plans for
						// the same product id are appended to it, so one product can carry several
						// plans.
						if(ps ==null){
							ps = new PromotionSort(p);
							map.put(r.getProductid(),ps);
						}else{
							ps.add(p);
						}
					}
				}
			}
		}
		return map;
	}

	public static DecimalFormat getDefaultDecimalFormat() {
		// Mantissa mode maps to a display format: 2 and 5 give one decimal, 3 and 4 give none, and
		// null or any other value gives two.
		if (saleSet == null || saleSet.getMantissamethod() == null) {
			return MathUtils.df_2bit;
		}
		if (saleSet.getMantissamethod() == 2) {
			return MathUtils.df_1bit;
		}
		if (saleSet.getMantissamethod() == 3) {
			return MathUtils.df_0bit;
		}
		if (saleSet.getMantissamethod() == 4) {
			return MathUtils.df_0bit;
		}
		if (saleSet.getMantissamethod() == 5) {
			return MathUtils.df_1bit;
		}
		return MathUtils.df_2bit;
	}
	public static BigDecimal getBigDecimal(BigDecimal retDec) {
		if (saleSet == null || saleSet.getMantissamethod() == null) {
			return retDec;
		}
		// Modes 2 and 3 truncate and modes 4 and 5 round half up; e.g. 12.56 becomes 12.5, 12, 13
		// and 12.6 respectively, and any other mode returns the value untouched.
		if (saleSet.getMantissamethod() == 2) {
			retDec = retDec.setScale(1, BigDecimal.ROUND_DOWN);
		} else if (saleSet.getMantissamethod() == 3) {
			retDec = retDec.setScale(0, BigDecimal.ROUND_DOWN);
		} else if (saleSet.getMantissamethod() == 4) {
			retDec = retDec.setScale(0, BigDecimal.ROUND_HALF_UP);
		} else if (saleSet.getMantissamethod() == 5) {
			retDec = retDec.setScale(1, BigDecimal.ROUND_HALF_UP);
		}
		return retDec;
	}

	public static BigDecimal getSaleSetBigDecimal(double number) {
		BigDecimal retDec = BigDecimal.valueOf(number);
		if (saleSet == null || saleSet.getMantissamethod() == null) {
			return retDec;
		}
		// Unlike getBigDecimal, mode 1 truncates to two decimals here; e.g. 12.345 gives 12.34 in
		// mode 1 and 12.3 in mode 5.
		if (saleSet.getMantissamethod() == 1) {
			retDec = retDec.setScale(2, BigDecimal.ROUND_DOWN);
		} else if (saleSet.getMantissamethod() == 2) {
			retDec = retDec.setScale(1, BigDecimal.ROUND_DOWN);
		} else if (saleSet.getMantissamethod() == 3) {
			retDec = retDec.setScale(0, BigDecimal.ROUND_DOWN);
		} else if (saleSet.getMantissamethod() == 4) {
			retDec = retDec.setScale(0, BigDecimal.ROUND_HALF_UP);
		} else if (saleSet.getMantissamethod() == 5) {
			retDec = retDec.setScale(1, BigDecimal.ROUND_HALF_UP);
		}
		return retDec;
	}

	//获取服务期订单号
	public String getServerBillMaxNo() {
		// Same "0" and LAST_BILLMAXNO pair that updateServerBillMaxNo writes; getNextBillno parses
		// it as the last number the server issued.
		return new SystemDB(this).getSysParams("0", "LAST_BILLMAXNO");
	}

	//更新服务端订单号
	public void updateServerBillMaxNo(String billno) {
		getSystemdb().UpdateSystemParams("0", "LAST_BILLMAXNO", billno);
	}

	public static boolean checkPayAccount() {
		String terminalSn = getTerminal_Sn();
		String terminalKey = getTerminal_Key();
		if (StringUtils.isNotBlank(terminalSn) && StringUtils.isNotBlank(terminalKey)) {
			return true;
		}
		return false;
	}

	public static String getTerminal_Sn() {
		return SharedPreferencesUtil.getString("TERMINAL_SN", "");
	}

	public static String getTerminal_Key() {
		return SharedPreferencesUtil.getString("TERMINAL_KEY", "");
	}

	public String getLastLoginCode() {
		return SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
	}

	//获取订单号
	public String getNextBillno() {
		//店铺号
		String storeCode = getSystemdb().getSysParams_key("LOGIN_USER_NAME");
		String devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
		String storeid = getStoreid();
		//获取当前日期
		String today = DateUtils.getTimeStamp("yyMMdd");
		// The prefix is device code, then store code, then the yyMMdd date; a four-digit sequence
		// is appended after it.
		String billno = devicecode + storeCode + today;
		//从本地数据库中获取最大的订单号
		String maxbillno = new PaymentDB(instance).getMaxBillno(storeid, billno);
		// An empty result means no local bill with this prefix today, so the sequence starts at
		// 0001.
		if (maxbillno.length() == 0) {
			maxbillno = "0001";
		} else {
			// Strips the prefix to get the sequence; e.g. a local maximum ending in 0007 gives
			// 0008, and a non-numeric tail falls back to 0001.
			String tmp = maxbillno.substring(billno.length());
			maxbillno = "0001";
			int bno;
			try {
				bno = Integer.parseInt(tmp);
				maxbillno = String.format("%04d", bno + 1);
			} catch (Exception e) {
				// 解析失败时沿用0001
			}
		}
		// 判断服务器保存的订单号
		String sbno = getServerBillMaxNo();
		try {
			int bbno = Integer.parseInt(maxbillno);
			int rbno = Integer.parseInt(sbno) + 1;
			// The server's last number plus one wins when it is higher; e.g. local 0008 and server
			// 0012 give 0013. If either value fails to parse, the failure is logged and the local
			// number is kept.
			if (rbno > bbno) {
				maxbillno = String.format("%04d", rbno);
			}
		} catch (Exception e) {
			CrashHandler.saveLogToFile("本地单号同远程单号比较失败");
		}
		return devicecode + storeCode + today + maxbillno;
	}
}
