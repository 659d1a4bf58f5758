/*
 * Tests how PromotionSort picks a plan. Only plans whose effectday list includes today's weekday
 * number count, and they are grouped by memberfor. In each group the plan with the latest
 * createtime wins. A group with no plan for today yields null, as does a plan with an empty
 * effectday.
 */
package com.telrevia.bean;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class PromotionSortTest {

	static PromotionPlan plan(String memberfor, String effectday, String createtime) {
		PromotionPlan p = new PromotionPlan();
		p.memberfor = memberfor;
		p.effectday = effectday;
		p.createtime = createtime;
		return p;
	}

	@Test
	public void theNewestPlanOfTodayForTheMemberGroupWins() {
		// Maps Calendar's Sunday = 1 … Saturday = 7 onto the plans' numbering, where Monday is 1
		// and Sunday is 7.
		String today = new String[] { "", "7", "1", "2", "3", "4", "5", "6" }[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
		// notToday has the latest createtime among the ALL plans, so picking it would show that
		// the weekday filter was skipped.
		String otherDay = "7".equals(today) ? "1" : "7";
		PromotionPlan old = plan("ALL", today, "2026-01-01 08:00:00");
		PromotionPlan newer = plan("ALL", "1,2,3,4,5,6,7", "2026-03-01 08:00:00");
		PromotionPlan notToday = plan("ALL", otherDay, "2026-05-01 08:00:00");
		PromotionPlan members = plan("Y", today, "2026-06-01 08:00:00");
		PromotionSort sort = new PromotionSort(old);
		sort.add(notToday);
		sort.add(newer);
		sort.add(members);
		// A plan whose createtime cannot be parsed must not displace newer.
		sort.add(plan("ALL", today, "not a date"));
		assertSame(newer, sort.getDefaultPromotionPlan());
		assertSame(members, sort.getPromotionPlan("Y"));
		assertNull(sort.getPromotionPlan("N"));
		assertNull(new PromotionSort(plan("ALL", "", "2026-01-01 08:00:00")).getDefaultPromotionPlan());
	}
}
