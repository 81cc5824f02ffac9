// Stand-in of the host platform's gantt helpers, written from the project's callers.
package kd.bd.mpdm.common.gantt.util;

import java.util.ArrayList;
import java.util.List;

public class GanttUtils {
    /** The list cut into consecutive parts of at most size elements. */
    public static <T> List<List<T>> spliceArrays(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }
}
