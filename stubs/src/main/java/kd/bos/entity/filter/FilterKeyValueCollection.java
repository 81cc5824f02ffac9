// Stand-in of the host platform's filter value of one field, written from the project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** The value of one filter panel field: its keys and values. */
public class FilterKeyValueCollection {
    private final List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }
}
