package com.telrevia.utils;

import android.view.View;

/**
 * 功能说明：View 的常用设置
 */
public class ViewUtils {

    /**
     * resid may name a color or a drawable.
     */
    public static void setBackgroundResource(View view, int resid) {
        view.setBackgroundResource(resid);
    }
}
