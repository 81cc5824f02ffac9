// Stand-in of the host platform, written from the project's callers.
package kd.bos.form.events;

import java.util.EventObject;

/** A click on a hyperlink cell: the field and row clicked; the source is the list. */
public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
