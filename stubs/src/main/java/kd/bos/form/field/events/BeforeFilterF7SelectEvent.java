// Stand-in of the host platform's filter field picker event, written from the project's callers.
package kd.bos.form.field.events;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** Before the picker of a filter panel field opens: its filters and the parameters it gets. */
public class BeforeFilterF7SelectEvent {
    private final String fieldName;
    private final List<QFilter> qfilters;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public BeforeFilterF7SelectEvent(String fieldName, List<QFilter> qfilters) {
        this.fieldName = fieldName;
        this.qfilters = qfilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
