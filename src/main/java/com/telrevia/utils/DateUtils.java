package com.telrevia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能说明：日期的格式化和解析
 */
public class DateUtils {

    /**
     * Current local time in the given pattern; e.g. "yyyy-MM-dd" gives "2020-03-15".
     */
    public static String getTimeStamp(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; returns null when the text does not parse, a null text included.
     */
    public static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (Exception e) {
            return null;
        }
    }
}
