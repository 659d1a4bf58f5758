package com.telrevia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能说明：时间戳转时间
 */
public class timestamp2time {

    /**
     * s is a timestamp in milliseconds as text; e.g. "1584237600000" gives "2020-03-15 10:00:00"
     * at UTC+8. Text that is not a number throws NumberFormatException.
     */
    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(Long.parseLong(s));
        return simpleDateFormat.format(date);
    }
}
