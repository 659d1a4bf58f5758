package com.telrevia.utils;

import android.util.Log;

/**
 * 功能说明：日志输出，统一使用同一个 TAG
 */
public class LogUtils {

    public static final String TAG = "LogUtils";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 分段打印长日志: logcat cuts long lines, so the text is logged in pieces of showCount
     * characters; e.g. 4500 characters with showCount 2000 give pieces of 2000, 2000 and 500.
     */
    public static void showLogCompletion(String log, int showCount) {
        for (int start = 0; start < log.length(); start += showCount) {
            Log.i(TAG, log.substring(start, Math.min(start + showCount, log.length())));
        }
    }
}
