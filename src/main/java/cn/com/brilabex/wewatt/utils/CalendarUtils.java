/*
 * Date helpers for checking timestamps against the current moment in the default time zone,
 * finding the start of today, zeroing calendar fields and formatting milliseconds. Each call
 * builds its own Calendar or formatter, so no state is shared between calls.
 */
package cn.com.brilabex.wewatt.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils
{
    public static boolean isCurrentMonth(long milliseconds)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        return isCurrentMonth(calendar);
    }

    /**
     * Only year and month are compared, so any day within the current month matches.
     */
    public static boolean isCurrentMonth(Calendar calendar)
    {
        Calendar refCalendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == refCalendar.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == refCalendar.get(Calendar.MONTH);
    }

    public static boolean isCurrentDay(long milliseconds) {
        Calendar calendar = Calendar.getInstance();

        // The reference fields are read before setTimeInMillis because the same Calendar instance
        // is then moved to the timestamp being tested.
        int refYear = calendar.get(Calendar.YEAR);
        int refMonth = calendar.get(Calendar.MONTH);
        int refDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(milliseconds);

        return calendar.get(Calendar.YEAR) == refYear &&
                calendar.get(Calendar.MONTH) == refMonth &&
                calendar.get(Calendar.DAY_OF_MONTH) == refDay;
    }

    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Zeroing the hour of day, minute, second and millisecond gives local midnight at the
        // start of today.
        return clear(calendar, Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY).getTimeInMillis();
    }

    /**
     * A null calendar or null field list returns the input unchanged. Each listed field is set to
     * 0 on the passed calendar itself, so the caller's object is modified as well as returned.
     */
    public static Calendar clear(Calendar calendar, int ... fields) {
        if (calendar == null || fields == null) {
            return calendar;
        }

        for (int field : fields) {
            calendar.set(field, 0);
        }

        return calendar;
    }

    public static String longToDateString(String dateFormat,long millSec) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date= new Date(millSec);

        return sdf.format(date);
    }
}
