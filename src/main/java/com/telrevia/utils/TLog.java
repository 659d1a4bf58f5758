/*
 * Sends info messages to logcat under the fixed TLog tag.
 */
package com.telrevia.utils;

import android.util.Log;

/**
 * 功能说明：同步等后台任务的日志
 */
public class TLog {

    public static final String TAG = "TLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
