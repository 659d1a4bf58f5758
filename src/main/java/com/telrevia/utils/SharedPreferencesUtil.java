package com.telrevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrevia.application.LakalaApplication;

/**
 * 功能说明：本地配置的读写，全部保存在同一个 SharedPreferences 文件中
 */
public class SharedPreferencesUtil {

    /**
     * 配置文件名
     */
    public static final String FILE_NAME = "pos_config";

    private static SharedPreferences getPreferences() {
        // The context comes from the application, so this works from any thread once
        // LakalaApplication.onCreate has run.
        return LakalaApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * commit writes synchronously, so a read straight after sees the new value.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
}
