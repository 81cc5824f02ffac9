// Stand-in of the host platform's date helpers, written from the project's callers.
package kd.mmc.fmm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringDateUtils {
    /** The date moved by the given number of days (back for a negative number). */
    public static Date getAfterXDaysData(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();

    }

    /** The day of a "yyyy-MM-dd" date moved by the given number of days. */
    public static Date getAfterXDaysData(String date, int days) {
        try {
            return getAfterXDaysData(new SimpleDateFormat("yyyy-MM-dd").parse(date), days);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date, e);
        }
    }
}
