/*
 * Formats timestamp strings given in seconds, using the default time zone. A null or non-numeric
 * string throws NumberFormatException from Long.valueOf.
 */
package com.nortezo.aipbbs.business.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 时间戳（秒）转 yyyy-MM-dd HH:mm:ss
     */
    public static String timedate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Seconds times 1000 gives the milliseconds Date expects; "60" becomes 1970-01-01 00:01:00
        // in UTC.
        return sdf.format(new Date(Long.valueOf(time) * 1000L));
    }

    /**
     * 时间戳（秒）转 yyyy-MM-dd HH:mm
     */
    public static String timedateToYMDHM(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(Long.valueOf(time) * 1000L));
    }
}
