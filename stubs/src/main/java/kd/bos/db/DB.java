// Stand-in of the host platform's database access, written from the project's callers.
package kd.bos.db;

import standin.Store;

public class DB {
    /** A new unique id (as text) from the id sequence; the table name only picks the sequence in the host. */
    public static String genStringId(String tableName) {
        return String.valueOf(Store.newId());
    }
}
