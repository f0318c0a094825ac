/*
 * Formats timestamps as date strings in the default time zone. getDateThis takes seconds, while
 * the three day helpers take milliseconds and go through getDate.
 */
package com.nortezo.aipbbs.business.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 时间戳（秒）转 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateThis(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time * 1000L));
    }

    // 今天 yyyy-MM-dd
    public static String getTodayDate(long time) {
        return getDate(time, 0, 0);
    }

    // 昨天 yyyy-MM-dd
    public static String getYesterdayDate(long time) {
        return getDate(time, Calendar.DAY_OF_MONTH, -1);
    }

    // 三个月前 yyyy-MM-dd
    public static String getThirdMonthDate(long time) {
        return getDate(time, Calendar.MONTH, -3);
    }

    /**
     * field is used only when amount is non-zero, so getTodayDate's 0 never reaches Calendar.add.
     * Calendar clamps month ends, so three months before May 31 gives Feb 28 or 29.
     */
    private static String getDate(long time, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (amount != 0) {
            calendar.add(field, amount);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }
}
