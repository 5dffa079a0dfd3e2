/*
 * Stand-in for the supply-chain library's DateUtil.
 */
package kd.scm.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Shifts a date by days, or back by months, via a default-zone Calendar.
 */
public class DateUtil {

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date getPreviousSomeMonth(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
