package com.telrevia.utils;

/**
 * 功能说明：字符串判空
 */
public class StringUtils {

    /**
     * null, "" and strings of only whitespace are blank; e.g. " " is blank, "a" is not.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Only null and "" are empty; unlike isNotBlank, " " counts as not empty.
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
