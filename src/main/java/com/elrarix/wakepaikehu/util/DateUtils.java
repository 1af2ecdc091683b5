/*
 * Formats a Unix time in seconds, passed as a string, using the default time zone.
 */
package com.elrarix.wakepaikehu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 秒级时间戳转成 yyyy-MM-dd HH:mm:ss
     */
    public static String timedate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The value is multiplied by 1000 because Date takes milliseconds. A non-numeric string
        // throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(time) * 1000L));
    }
}
