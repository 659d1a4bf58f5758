/*
 * Picks, for a member category, the newest plan that is active on today's weekday. checkDate
 * decides whether a plan is active from effectday, and getPromotionPlan compares createtime values
 * among the remaining matches.
 */
package com.telrevia.bean;

import com.telrevia.utils.DateUtils;
import com.telrevia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PromotionSort {
	/**
	 * Maps Calendar.DAY_OF_WEEK to day codes, so Sunday (1) gives "7" and Wednesday (4) gives "3".
	 */
	String[] weeks = { "", "7", "1", "2", "3", "4", "5", "6" };
	public ArrayList<PromotionPlan> plans = new ArrayList<PromotionPlan>();

	public PromotionSort(PromotionPlan plan) {
		plans.add(plan);
	}

	public void add(PromotionPlan plan) {
		plans.add(plan);
	}

	/**
	 * 获取默认方案(全部)
	 */
	public PromotionPlan getDefaultPromotionPlan() {
		return getPromotionPlan(PromotionEnum.全部.getValue());
	}

	public PromotionPlan getPromotionPlan(String memberfor) {
		PromotionPlan theNewPlan = null;
		for (PromotionPlan plan : plans) {
			if (!checkDate(plan))
				continue;
			/** 下面是计算最新方案 */
			if (memberfor.equals(plan.getMemberfor())) {

				if (theNewPlan != null) {

					Date theNewPlanDate = DateUtils.parse(theNewPlan.getCreatetime());
					Date curDate = DateUtils.parse(plan.getCreatetime());
					// If either createtime fails to parse, the plan is skipped and the current
					// pick is kept. Equal times also keep the earlier plan.
					if (theNewPlanDate == null || curDate == null)
						continue;
					if (curDate.compareTo(theNewPlanDate) > 0)
						theNewPlan = plan;

				} else {
					theNewPlan = plan;
				}

			}
		}
		return theNewPlan;
	}

	public boolean checkDate(PromotionPlan plan) {
		int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String day = weeks[dayWeek];
		if (StringUtils.isNotBlank(plan.getEffectday())) {
			// This is a substring test, so effectday "135" is active when today's code is "1", "3"
			// or "5".
			return plan.getEffectday().contains(day);
		} else {
			return false;
		}
	}
}
