// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.plugin.support.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class ObjectUtils {
    /** Null, an empty text, array or collection. */
    public static boolean isEmpty(Object o) {
        return o == null || o instanceof String && ((String) o).isEmpty() || o.getClass().isArray() && Array.getLength(o) == 0
                || o instanceof Collection && ((Collection<?>) o).isEmpty();
    }
}
