/*
 * Blocks rapid repeat clicks by keeping the last click time in the view's tag and comparing the
 * gap with a threshold the caller gives.
 */
package com.telrevia.utils;

import android.view.View;

/**
 * 功能说明： 判断地点点击是否过快，即防止重复点击
 */

public class CheckClickToFastUtil {
    public static  boolean isClickFast(View view,long checktime){
        boolean isFast;
        if(view.getTag()!=null) {
            // The tag must hold a Long; any other tag object makes this cast throw.
            final long lastTime = (Long) view.getTag();
            long curTime = System.currentTimeMillis();
            if (lastTime == 0) {
                isFast = false;
                view.setTag(curTime);
                return isFast;
            }
            if ((curTime - lastTime) > checktime) {
                isFast = false;
                view.setTag(curTime);
            } else {
                // A too-fast click still resets the timestamp, so taps that keep coming less than
                // checktime apart stay blocked.
                isFast = true;
                view.setTag(curTime);
            }
        }else {

            long curTime = System.currentTimeMillis();
            view.setTag(curTime);
            isFast=false;
        }
        return isFast;
    }
}
