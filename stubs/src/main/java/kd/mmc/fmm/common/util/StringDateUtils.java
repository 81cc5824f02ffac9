// Stand-in of the host platform's date helpers, written from the project's callers.
package kd.mmc.fmm.common.util;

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
}
