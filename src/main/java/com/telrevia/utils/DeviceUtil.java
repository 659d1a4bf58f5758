package com.telrevia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telrevia.application.LakalaApplication;

/**
 * 功能说明：设备号、ANDROID_ID、应用版本号
 */
public class DeviceUtil {

    /**
     * 设备号(IMEI), or "" when the device has none or refuses it (ordinary apps are refused
     * since Android 10); the login falls back to getAndroidId then.
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) LakalaApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // 没有读取设备号的权限
        }
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Settings.Secure.ANDROID_ID, or defValue when the system has none.
     */
    public static String getAndroidId(Context context, String defValue) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isBlank(androidId)) {
            return defValue;
        }
        return androidId;
    }

    /**
     * versionCode of this app's package, 0 if the package manager does not know it.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
