// Stand-in of the host platform's after-search event, written from the project's callers.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

/** After a search: the filter field the user changed ("FieldName", "Value"). */
public class FilterContainerSearchClickArgs {
    private final Map<String, List<Object>> currentCommonFilter;

    public FilterContainerSearchClickArgs(Map<String, List<Object>> currentCommonFilter) {
        this.currentCommonFilter = currentCommonFilter;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }
}
