/*
 * Null-tolerant list checks: a null list counts as empty, so isEmpty(null) returns true.
 */
package com.telrevia.bean;

import java.util.List;

public class CollectionUtils {
	public static boolean isNotEmpty(List<?> data) {
		return data != null && !data.isEmpty();
	}

	public static boolean isEmpty(List<?> data) {
		return !isNotEmpty(data);
	}
}
