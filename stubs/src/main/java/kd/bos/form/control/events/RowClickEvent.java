// Stand-in of the host platform, written from the project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {
    private final int row;

    public RowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    /** The clicked row; -1 when no row is. */
    public int getRow() {
        return row;
    }
}
