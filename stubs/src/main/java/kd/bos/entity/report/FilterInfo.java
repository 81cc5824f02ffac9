// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.report;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The values of a report's filter fields, read from the report form's model. */
public class FilterInfo {
    private final DynamicObject values;

    public FilterInfo(DynamicObject values) {
        this.values = values;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = values.get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** The referenced records of a multi-reference field; null when none is chosen. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (!(v instanceof DynamicObjectCollection) || ((DynamicObjectCollection) v).isEmpty()) {
            return null;
        }
        DynamicObjectCollection refs = new DynamicObjectCollection();
        for (DynamicObject row : (DynamicObjectCollection) v) {
            refs.add(row.getDynamicObject("fbasedataid"));
        }
        return refs;
    }

    public Date getDate(String name) {
        Object v = values.get(name);
        return v instanceof Date ? (Date) v : null;
    }

    public String getString(String name) {
        return values.getString(name);
    }
}
