// Stand-in of the host platform, written from the project's callers.
package kd.mmc.fmm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringDateUtils {
    /** The day of a "yyyy-MM-dd" date moved by the given number of days. */
    public static Date getAfterXDaysData(String date, int days) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            cal.add(Calendar.DAY_OF_MONTH, days);
            return cal.getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date, e);
        }
    }
}
