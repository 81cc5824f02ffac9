// Stand-in of the host platform's row data model, written from the project's callers.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** Reads the values of the record it is set to. */
public class RowDataModel {
    private DynamicObject row;

    public RowDataModel(String entityKey, MainEntityType entityType) {
    }

    public void setRowContext(DynamicObject row) {
        this.row = row;
    }

    public Object getValue(String name) {
        return row.get(name);
    }
}
