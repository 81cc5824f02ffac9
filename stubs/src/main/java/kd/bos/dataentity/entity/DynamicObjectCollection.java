// Stand-in of the host platform's record collection, written from the project's callers.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Rows of an entry, a multi-reference or a query result. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    /** Appends a new empty row and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject("row");
        add(row);
        return row;
    }
}
