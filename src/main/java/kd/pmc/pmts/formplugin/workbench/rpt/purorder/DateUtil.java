/*
 * Moves a date to the start or end of its calendar day in the default time zone that
 * Calendar.getInstance uses; a null date fails at setTime.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.Calendar;
import java.util.Date;

public class DateUtil{

    /**
     * Sets 00:00:00.000 or 23:59:59.999 on the same day.
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if(isEnd){
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.SECOND,59);
            cal.set(Calendar.MILLISECOND,999);
        }else {
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
        }
        return cal.getTime();
    }
}
