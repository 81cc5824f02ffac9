// Stand-in of the host platform's filter key and values, written from the project's callers.
package kd.bos.entity.filter;

import java.util.List;

/** One key of a filter panel value ("FieldName", "Value", "Compare") with its values. */
public class FilterKeyValue {
    private final String key;
    private final List<Object> value;

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public List<Object> getValue() {
        return value;
    }
}
