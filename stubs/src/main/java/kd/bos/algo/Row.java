// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

import java.util.Date;

public interface Row {

    /** The value of the named field, null when the row has no such field. */
    Object get(String field);

    Long getLong(String field);

    Date getDate(String field);
}
