/*
 * Turns second-based timestamps into day strings in the default time zone, multiplying by 1000 for
 * Date.
 */
package lphutils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 时间戳（秒）转 yyyy-MM-dd
     */
    public static String getDateThis3(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time * 1000L));
    }
}
