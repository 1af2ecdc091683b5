/*
 * Day-of-week and time-of-day helpers that read the device's current clock in the default time
 * zone.
 */
package com.elrarix.wakepaikehu.util;

import java.util.Calendar;

public class DateUtil {

    /**
     * 今天星期几：1 周一 … 7 周日
     */
    public static int getWeek() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7. Shifting down by one and mapping Sunday
        // to 7 gives Monday 1 through Sunday 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * 今天零点起的秒数
     */
    public static int getTime() {
        Calendar calendar = Calendar.getInstance();
        // For example, 01:02:03 gives 3600 + 120 + 3 = 3723.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
    }
}
