/*
 * Checks whether a cashier role's code appears in the comma-separated authority list stored under
 * CASHIER_AUTHORITY.
 */
package com.telrevia.utils;

/**
 * 功能说明： 判断为收银员是否有 对应权限的操作
 */

public class CashierCheckUtils {
    public static  boolean hasCashierRole(CashierRoleEnum crole) {
        boolean hasCRole=false;
        String cs= SharedPreferencesUtil.getString("CASHIER_AUTHORITY","");
        if(!StringUtils.isNotBlank(cs)){
            return hasCRole;
        }
        // Codes must match exactly, so a stored "1, 2" with spaces never matches "2".
        String[] css=cs.split(",");
        for (String c:css){
            if(crole.getValue().equals(c)){
                return true;
            }
        }
        return hasCRole;
    }
}
