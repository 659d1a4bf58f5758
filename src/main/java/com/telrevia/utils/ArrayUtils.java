package com.telrevia.utils;

/**
 * 功能说明：数组工具
 */
public class ArrayUtils {

    /**
     * Joins the items with separator between them; e.g. {"id", "name"} and "," give "id,name".
     */
    public static String join(String[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
