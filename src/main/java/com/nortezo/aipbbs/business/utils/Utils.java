/*
 * Holds a process-wide click throttle and a digit check.
 */
package com.nortezo.aipbbs.business.utils;

import android.os.SystemClock;

import java.util.regex.Pattern;

public class Utils {

    // 两次点击的最小间隔
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * 防止重复点击：距上一次有效点击不足 1 秒时返回 false
     */
    public static boolean notFastClick() {
        long curClickTime = SystemClock.elapsedRealtime();
        // The start value -1000 lets a first click at elapsed time 0 pass, since 0 − (−1000) =
        // 1000 is not below the limit. Rejected clicks leave lastClickTime unchanged.
        if (curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = curClickTime;
        return true;
    }

    /**
     * 是否含有数字（卡号）
     */
    public static boolean isContainsNum(String str) {
        return Pattern.compile("[0-9]").matcher(str).find();
    }
}
