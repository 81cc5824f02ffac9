// Stand-in of the host platform's gantt commands, written from the project's callers.
package kd.bd.mpdm.common.gantt.util;

import kd.bos.list.ListShowParameter;

public class GanttCommandUtils {
    /**
     * Applies the user's default filter scheme of the gantt list to the parameter. The stand-in keeps no saved
     * schemes, so the list opens with the filter columns the caller passed.
     */
    public static void openGanttDealDefaultScheme(ListShowParameter parameter) {
    }
}
