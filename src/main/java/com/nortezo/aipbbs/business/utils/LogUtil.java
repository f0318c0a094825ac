/*
 * Writes messages at error level, with a fixed tag in the one-argument form.
 */
package com.nortezo.aipbbs.business.utils;

import android.util.Log;

public class LogUtil {

    public static void LogShitou(String msg) {
        Log.e("shitou", msg);
    }

    public static void LogShitou(String tag, String msg) {
        Log.e(tag, msg);
    }
}
